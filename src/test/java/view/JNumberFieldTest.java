/*
 * Checks that the number field refuses any insertion holding a non-digit character and keeps
 * inserts made only of digits.
 */
package view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JNumberFieldTest
{
    @Test
    public void refuseLesLettresGardeLesChiffres() throws Exception
    {
        JNumberField champ = new JNumberField();
        champ.insertString(0, "12", null);
        champ.insertString(2, "a", null);
        // The whole insert is refused; keeping just its digits would make the final text 12435,
        // not 124.
        champ.insertString(2, "3.5", null);
        champ.insertString(2, "4", null);
        assertEquals("124", champ.getText(0, champ.getLength()));
    }
}
