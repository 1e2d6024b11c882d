package modele;

import java.util.ArrayList;

import modele.maillage.mailleurNonStructure.Triangle;

import util.Vecteur;

// Maille triangulaire, issue d'un triangle du mailleur non structure
public class MailleTri extends Maille
{
    public MailleTri (Triangle t)
    {
        // les sommets sont les points memes du triangle
        this.points = new Point[3];
        this.points[0] = t.getP1();
        this.points[1] = t.getP2();
        this.points[2] = t.getP3();

        this.segments = new Segment[3];
        for (int i = 0; i < 3; i++)
        {
            this.segments[i] = new Segment(this.points[i], this.points[(i + 1) % 3]);
        }

        etats = new Vecteur(4);

        this.computeCenter();
        this.computeArea();
        this.computeAspectRatio();
    }

    // Cherche les mailles ayant une arete commune avec celle-ci (au plus 3),
    // renvoie false si elle n'en a aucune
    @Override
    public boolean computeNeighbors (ArrayList<Maille> mailles, ZoneType zt)
    {
        boolean isOk = true;
        int n = 3;
        ArrayList<Maille> tmp_neighbors = new ArrayList<Maille>();

        double bigLength = this.plusGrandeLongueur();
        for (int i = 0; i < mailles.size() && tmp_neighbors.size() < n; i++)
        {
            Maille m = mailles.get(i);
            // deux triangles voisins ont leurs centres a moins de la somme de leurs plus grands cotes
            if (m != this && this.center.distance(m.getCentre()) < bigLength + m.plusGrandeLongueur())
            {
                if (isInContact(m))
                    tmp_neighbors.add(m);
            }
        }

        this.voisins = new Maille[tmp_neighbors.size()];

        for (int j = 0; j < tmp_neighbors.size(); j++)
        {
            this.voisins[j] = tmp_neighbors.get(j);
        }

        if (tmp_neighbors.size() == 0)
        {
            isOk = false;
            System.out.println("ERREUR : Une maille " + zt + " n'a pas de voisins dans MailleTri.computeNeighbors()");
            System.out.println("Centre de cette maille : " + this.getCentre());
        }
        else if (tmp_neighbors.size() < n && zt == ZoneType.Interior)
        {
            System.out.println("Attention : Une maille " + zt + " a moins de " + n + " voisins dans MailleTri.computeNeighbors()");
            System.out.println("Centre de cette maille : " + this.getCentre());
        }

        return isOk;
    }
}
