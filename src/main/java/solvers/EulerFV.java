/*
 * Advances a two-dimensional compressible-flow state on a finite-volume mesh with gamma 1.4, where
 * each cell's etats holds density, two velocity components and energy per unit mass. oneStep first
 * stores, on every interior segment, the normal flux of each adjacent cell's state built with cell
 * 0's outward normal. It then visits cells by number and replaces each state with an explicit
 * update from those stored fluxes plus a jump term scaled by the cell's dt. dt starts at
 * Double.MAX_VALUE, so computedt has to lower it before oneStep gives a usable step; cell n owns
 * index n-1 of dt.
 */
package solvers;

import java.util.ArrayList;

import modele.BoundaryCondition;
import modele.Maillage;
import modele.Maille;
import modele.Point;
import modele.Segment;

import util.Vecteur;

public class EulerFV{
	private static double gamma = 1.4;
	/**
	 * 10E-6 equals 1e-5; it floors the density and the cell area where they are used as divisors.
	 */
	private static double zero = 10E-6; //Small value used in divisions
	private Vecteur[] termeTot ;
	/**
	 * Per-cell time step indexed by cell number minus one; computedt only lowers entries through
	 * Math.min, so values carry over between calls.
	 */
	private double[] dt;
	private int nbMaxIter ;
	private double cfl ;
	private ArrayList <Segment> segments;
	private Maillage maillage;
	
	public EulerFV(Maillage maillage, double cfl, int nbMaxIter){
		this.maillage = maillage;
		this.segments = maillage.getSegments();
		this.cfl = cfl;
		this.termeTot = new Vecteur[maillage.getMailles().size()];
		this.dt = new double[maillage.getMailles().size()];
		for (int i=0; i < this.termeTot.length; i++) {
			termeTot[i] = new Vecteur(4);
			dt[i] = Double.MAX_VALUE;
		}
		this.nbMaxIter = nbMaxIter;
	}
	
	private Vecteur interpol(Maille m1 , Maille m2) {
		// Arithmetic mean of the two cells' state vectors, e.g. densities 1.0 and 1.2 give 1.1.
		return Vecteur.somme( m1.etats, m2.etats).multiply(0.5);
	}
	
	private void oneStep() {
		for (int i=0; i < this.segments.size(); i++) {
			Segment seg = this.segments.get(i);
			if(seg.getBCType() == BoundaryCondition.Interior) {
				// F1 and F2 both use cell 0's outward normal, so fluxNum can average them and flip
				// the sign when the flux is seen from cell 1.
				seg.setF1(this.termeF(seg.getMAdjacente()[0].etats,seg.getOutwardNormal(seg.getMAdjacente()[0])));
				seg.setF2(this.termeF(seg.getMAdjacente()[1].etats,seg.getOutwardNormal(seg.getMAdjacente()[0])));
			}
		}
		for (int i=0; i < this.maillage.getMailles().size(); i++) {
			// Cells are fetched by number from 1 to N and each update overwrites etats at once, so
			// cells visited later see already-updated neighbour states in the jump term of
			// fluxNum.
			this.oneStep(maillage.getMailleAtNumero(i+1));
		}
	}
	
	private void oneStep( Maille m ) {
		Vecteur totalFlux = totalFlux(m);
		unkwn(m.etats);
		Vecteur newUnkwn = this.temporalStep(m,totalFlux);
		// temporalStep works in conserved variables, so its result is divided back by density to
		// recover velocities and energy per unit mass.
		m.etats = invUnkwn(newUnkwn);
	}
	
	/**
	 * Converts the stored state [rho, u, v, E] to conserved form [rho, rho u, rho v, rho E]; e.g.
	 * [2, 3, 0, 5] becomes [2, 6, 0, 10].
	 */
	private Vecteur unkwn(Vecteur etats) {
		Vecteur unkwn = new Vecteur(etats.size()) ;
		unkwn.set(0,etats.get(0));
		unkwn.set(1,etats.get(0)*etats.get(1));
		unkwn.set(2,etats.get(0)*etats.get(2));
		unkwn.set(3,etats.get(0)*etats.get(3));
		return unkwn ;
	}
	
	/**
	 * Inverse of unkwn: [2, 6, 0, 10] returns to [2, 3, 0, 5].
	 */
	private Vecteur invUnkwn(Vecteur unkwn) {
		Vecteur etats = new Vecteur(unkwn.size()) ;
		etats.set(0,unkwn.get(0));
		etats.set(1,unkwn.get(1)/unkwn.get(0));
		etats.set(2,unkwn.get(2)/unkwn.get(0));
		etats.set(3,unkwn.get(3)/unkwn.get(0));
		return etats ;
	}
	
	/**
	 * Flux through a face with the given normal: V is the normal velocity, and the entries are
	 * mass flux, the two momentum fluxes with pressure along the normal, and the enthalpy flux rho
	 * H V.
	 */
	private Vecteur termeF(Vecteur etats , double[] normale) {
		Vecteur termeF = new Vecteur(etats.size()) ;
		double V = normale[0]*etats.get(1) + normale[1]*etats.get(2) ;
		double p = this.compP(etats) ;
		termeF.set(0,etats.get(0)*V );
		termeF.set(1,etats.get(0)*etats.get(1)*V + p*normale[0] );
		termeF.set(2,etats.get(0)*etats.get(2)*V + p*normale[1] );
		termeF.set(3,etats.get(0)*this.compH(etats)*V);
		return termeF ;
	}
	
	private Vecteur fluxNum( Segment seg, Maille m1, Maille m2 ) {
		double d = m1.getCentre().distance(m2.getCentre());
		// Central part: half the sum of the two stored fluxes, negated when m1 is cell 1 of the
		// segment because both fluxes were built with cell 0's normal.
		Vecteur v1 = Vecteur.somme( seg.getF1(), seg.getF2()).multiply(seg.getMAdjacente()[0].getNumber() == m1.getNumber() ? 0.5 : -0.5);
		// Dissipation: -(d/(2 dt)) times (U2 - U1) in conserved form, using m1's dt; e.g. d = 0.1
		// and dt = 0.01 give a factor of -5 on the jump.
		Vecteur v2 = Vecteur.somme( unkwn(m1.etats).multiply(-1), unkwn(m2.etats)).multiply(-d/(2*dt[m1.getNumber()-1]));
		return Vecteur.somme( v1 , v2);
	}
	
	/**
	 * Sums length-weighted numerical fluxes over the cell's segments, always pairing the cell with
	 * the opposite one; only Interior segments contribute.
	 */
	private Vecteur totalFlux(Maille m) {
		Vecteur ext = new Vecteur(m.etats.size());
		ext.set(0, 1);
		ext.set(0, 1);
		ext.set(0, 0);
		ext.set(0, 0);
		Vecteur total = new Vecteur(m.etats.size());
		for(int i=0; i<m.getSegments().length; i++) {
			Segment seg = m.getSegments()[i];
			switch(seg.getBCType()){
				case Interior:
					if(m.getSegments()[i].getMAdjacente()[0].getNumber() == m.getNumber()) {
						total = Vecteur.somme(total, this.fluxNum(seg,m,seg.getMAdjacente()[1]).multiply(seg.getLength()));
					} else {
						total = Vecteur.somme(total, this.fluxNum(seg,m,seg.getMAdjacente()[0]).multiply(seg.getLength()));
					}
				break;
			}
		}
		return total ;
	}

	/**
	 * Mirrors the cell centre through the segment midpoint: centre (0,0) and midpoint (1,0.5) give
	 * (2,1).
	 */
	private Point getGhostPoint( Maille m , Segment s ) {
		Point center = m.getCentre() ;
		double dx = (s.x1+s.x2)/2 - center.x ;
		double dy = (s.y1+s.y2)/2 - center.y ;
		return new Point(center.x+2*dx,center.y+2*dy);
	}
	//Computing dt
	private void computedt(){
		for(int i=0; i<this.segments.size(); i++) {
			// Interior here means two adjacent cells, checked independently of the BC type that
			// oneStep tests.
			if(this.segments.get(i).getMAdjacente().length==2) { // Interior border
				Maille m1 = this.segments.get(i).getMAdjacente()[0];
				Maille m2 = this.segments.get(i).getMAdjacente()[1];
				double dx = Math.abs(m1.getCentre().x-m2.getCentre().x);
				double dy = Math.abs(m1.getCentre().y-m2.getCentre().y);
				// Both cells take the CFL bound computed from m1's velocity and the centre
				// offsets; e.g. cfl 0.5, u 2, v 1, dx 0.1, dy 0.2 give 0.5/(20+5) = 0.02.
				double newDt = this.cfl/( Math.abs(m1.etats.get(1))/(dx) + Math.abs( m1.etats.get(2) )/(dy) );
				dt[m1.getNumber()-1] = Math.min(dt[m1.getNumber()-1],newDt);
				dt[m2.getNumber()-1] = Math.min(dt[m2.getNumber()-1],newDt);
			}
		}
	}
	
	private Vecteur temporalStep( Maille m , Vecteur totalFlux) {
		// Explicit update U_new = U - dt/area times the total flux, with the area floored at 1e-5
		// so a degenerate cell does not divide by zero.
		return Vecteur.somme( unkwn(m.etats), totalFlux.multiply(-dt[m.getNumber()-1]/Math.max(m.getArea(),zero)) ) ;
	}
	
	private double compP( Vecteur etats ) {
		// Ideal-gas pressure from energy per unit mass: rho 1, u 1, v 0, E 2.5 give p = 0.4 * 1 *
		// 2 = 0.8.
		return (gamma-1)*etats.get(0)*( etats.get(3) - 0.5*( etats.get(1)*etats.get(1) + etats.get(2)*etats.get(2) ) ) ;
	}
	
	private double compH( Vecteur etats ) {
		// Total enthalpy H = E + p/rho with density floored at 1e-5; continuing the example above,
		// H = 2.5 + 0.8 = 3.3.
		return etats.get(3)+this.compP(etats)/Math.max(etats.get(0),this.zero) ;
	}
	
	private double compH( Vecteur etats, double p ) {
		// Same as compH but reuses a pressure already computed by the caller.
		return etats.get(3)+p/Math.max(etats.get(0),this.zero) ;
	}
}
