/*
 * Keeps a growing list of residual values and plots it in an initially hidden window as a curve,
 * with iteration index across and log10 of the value upward. addResidu and resetResidus change the
 * list under its lock and then ask the panel to repaint. The panel's paintComponent calls
 * dessiner, which reads the list under the same lock, so values added in the meantime wait until
 * the drawing ends.
 */
package view;

import controller.Controller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Fenetre des residus : un point par iteration, trace en echelle log10.
 * addResidu et resetResidus sont appeles depuis les threads des solveurs.
 */
public class ResidusFrame extends JFrame{

	/**
	 * Shared between the adding threads and the painting code; every access in this class except
	 * getResidus holds its monitor.
	 */
	private ArrayList<Double> residus=new ArrayList<Double>();
	private JPanel courbe;

	public ResidusFrame(Controller controller){
		setTitle("Residus");
		setBounds(250, 250, 500, 350);
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		courbe=new JPanel(){
			@Override
			protected void paintComponent(Graphics g){
				super.paintComponent(g);
				dessiner(g, getWidth(), getHeight());
			}
		};
		courbe.setBackground(Color.white);

		JPanel principal=new JPanel(new BorderLayout());
		setContentPane(principal);
		principal.add(courbe, BorderLayout.CENTER);

		setVisible(false);
	}

	public void addResidu(double value){
		synchronized(residus){
			residus.add(value);
		}
		courbe.repaint();
	}

	public void resetResidus(){
		synchronized(residus){
			residus.clear();
		}
		courbe.repaint();
	}

	public ArrayList<Double> getResidus(){
		return residus;
	}

	private void dessiner(Graphics g, int largeur, int hauteur){
		int marge=40;
		g.setColor(Color.black);
		g.drawLine(marge, marge, marge, hauteur-marge);
		g.drawLine(marge, hauteur-marge, largeur-marge, hauteur-marge);

		synchronized(residus){
			int n=residus.size();
			if (n==0) return;

			// bornes en log10 (les valeurs <= 0 ne sont pas tracees)
			double logMin=0, logMax=0;
			boolean premier=true;
			for (int i=0;i<n;i++){
				// Zero, negative and NaN values are skipped because log10 of them is not usable;
				// the negated comparison also rejects NaN.
				if (!(residus.get(i)>0)) continue;
				double l=Math.log10(residus.get(i));
				if (premier){logMin=l; logMax=l; premier=false;}
				if (l<logMin) logMin=l;
				if (l>logMax) logMax=l;
			}
			g.drawString("Iterations : "+n+"   Dernier residu : "+residus.get(n-1), marge, marge/2);
			// With no positive value, only the header text is drawn, with no scale and no curve.
			if (premier) return;
			// A single distinct level, such as all values at 1E-3, gives logMin=logMax=-3;
			// widening the range to -4..-2 avoids a division by zero below and centres the curve.
			if (logMax==logMin){logMin-=1; logMax+=1;}
			g.drawString("1E"+Math.round(logMax*10)/10.0, 2, marge+5);
			g.drawString("1E"+Math.round(logMin*10)/10.0, 2, hauteur-marge);

			g.setColor(Color.blue);
			int xPrec=-1, yPrec=-1;
			for (int i=0;i<n;i++){
				if (!(residus.get(i)>0)) continue;
				// Indices spread evenly across the width, and skipped points keep their slot: with
				// width 500, n=11 and i=5, x=40+420*0.5=250.
				int x=marge+(int)((largeur-2*marge)*(n==1 ? 0 : (double)i/(n-1)));
				// logMin maps to the bottom axis and logMax to the top margin: with height 350, a
				// range of -4..-2 and a value of 1E-3, y=310-270*0.5=175.
				int y=hauteur-marge-(int)((hauteur-2*marge)*(Math.log10(residus.get(i))-logMin)/(logMax-logMin));
				// The first plotted point gets a dot, and each later point is joined to the
				// previous positive point.
				if (xPrec!=-1) g.drawLine(xPrec, yPrec, x, y);
				else g.fillOval(x-2, y-2, 4, 4);
				xPrec=x;
				yPrec=y;
			}
		}
	}
}
