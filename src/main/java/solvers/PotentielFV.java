/*
 * Solves for a velocity potential phi stored on mesh cells by relaxed point iteration, then
 * derives a velocity (U, V) for each cell from neighbour differences. The constructor picks one
 * zone per type (inlet, outlet, far field, solid, interior), substitutes an empty zone where a
 * type is absent, and keeps them in that fixed order. solve, also reached through run, first
 * writes boundary conditions onto segments, then sweeps the zones in order. Each sweep updates phi
 * in place and records the largest change as that iteration's residual, stopping once it is at or
 * below epsilon or nbMaxIter sweeps have run. Progress messages and residuals go to registered
 * observers.
 */
package solvers;

import java.util.ArrayList;
import java.util.Random;

import modele.Maille;
import modele.Point;
import modele.Segment;
import modele.Zone;
import modele.ZoneType;

import util.Chronometre;
import util.Export;
import util.GeoMath;
import util.Observable;
import util.Observer;
import util.Vecteur;

public class PotentielFV  implements Runnable, Observable { 
	private ArrayList<Zone> zones;
	private double[] residus;
	private int nbMaxIter;
	private double epsilon = 1E-4;
	private int currentI;
	private double relax1 ; 
	private double relax2 ; 
	/**
	 * One zone per type; attributeZones sets each to the first matching zone in the input list.
	 */
	private Zone inlet, outlet, farField, solid, interior;
	private String msg;
	private ArrayList<Observer> listObs = new ArrayList<Observer>();
	private Chronometre chrono = new Chronometre();
	private Chronometre c = new Chronometre();
	
	/**
	 * Observers can only be added after construction, so the messages attributeZones sends from
	 * here reach none. relax weights the new estimate and 1 - relax the previous phi, e.g. relax
	 * 0.8 keeps 20 percent of the old value; reinit zeroes phi on interior cells only.
	 */
	public PotentielFV(ArrayList<Zone> zones, int nbMaxIter, double relax, String secondMembre, boolean reinit){ 
		this.attributeZones(zones);
	
		// The fixed order inlet, outlet, far field, solid, interior is the order later loops over
		// zones follow.
		this.zones = new ArrayList<Zone>();
		this.zones.add(inlet);
		this.zones.add(outlet);
		this.zones.add(farField);
		this.zones.add(solid);
		this.zones.add(interior);
		
		if (reinit) this.reInitialization();
		
		this.relax1 = relax;
		this.relax2 = 1-relax1;
		this.nbMaxIter = nbMaxIter;
		this.residus = new double[nbMaxIter];
	}
	
	
	private void attributeZones(ArrayList<Zone> zones){
		updateObservers("Attribution des zones...");
		int i = 0;
		boolean keep = true;
		// The i++ inside the test leaves i one past the match, hence i-1; keep stops the scan at
		// the first zone of that type.
		while (i < zones.size() && keep)
			if (zones.get(i++).getType() == ZoneType.Inlet){
				inlet = zones.get(i-1);
				keep = false;
			}
		// A placeholder zone keeps the field non-null for the loops that follow.
		if(keep)
			inlet = new Zone("vide",ZoneType.Inlet);
		i = 0; 
		keep = true;
		while (i < zones.size() && keep)
			if (zones.get(i++).getType() == ZoneType.Outlet){
				outlet = zones.get(i-1);
				keep = false;
			}
		if(keep)
			outlet = new Zone("vide",ZoneType.Outlet);
		
		i = 0; 
		keep = true;
		while (i < zones.size() && keep)
			if (zones.get(i++).getType() == ZoneType.FarField){
				farField = zones.get(i-1);
				keep = false;
			}
		if(keep)
			farField = new Zone("vide",ZoneType.FarField);
		
		i = 0; 
		keep = true;
		while (i < zones.size() && keep)
			if (zones.get(i++).getType() == ZoneType.Solid){
				solid = zones.get(i-1);
				keep = false;
			}
		if(keep)
			solid = new Zone("vide",ZoneType.Solid);
		
		i = 0; 
		keep = true;
		while (i < zones.size() && keep)
			if (zones.get(i++).getType() == ZoneType.Interior){
				interior = zones.get(i-1);
				keep = false;
			}
		if(keep) {
			interior = new Zone("vide",ZoneType.Interior);
			System.out.println("PAS DE ZONE INTERIOR");
		}
		updateObservers("Attribution termin\ufffde");
	}
	
	@Override
	public void run(){
		solve();
	}
	
	public void solve(){
		
		updateObservers("Le Calcul volumes finis commence ...");

		chrono.start();

		importBC();	

		// A fresh zero-filled array on each solve, so each iteration's maximum starts from 0 and a
		// changed nbMaxIter takes effect.
		this.residus = new double[this.nbMaxIter];
		int i=0;
		do{

			this.currentI = i;

			updateAllZones();

			i++;

		} while (this.residus[i-1] > epsilon && i < this.nbMaxIter);

		chrono.stop();
		

		updateObservers("Calcul volumes finis terminé en "+ chrono.recordedTime() + "ms");
		
		// Velocities are derived once, from the final phi.
		computeUVfromPhi();
	}
	
	private void updateAllZones(){
		// Fixed update order; because phi is written in place, each cell sees the newest values of
		// neighbours already visited in this sweep.
		this.updateInlet();
		this.updateOutlet();
		this.updateFarField();
		this.updateSolid();
		updateInterior();

		updateObservers(this.residus[currentI]);
		updateObservers("It\ufffdration n\ufffd" + currentI + ", r\ufffdsidus = " + this.residus[currentI]);
	}
	
	private void updateInlet() {
		for (int i = 0; i < inlet.mailleNb(); i++){
			Maille m = inlet.getMaille(i);
			double[] sumsTau = sumsTau(m);
			double oldPhi = m.phi;
			if (sumsTau[1] != 0)
				m.phi = this.relax1*(sumsTau[0] + computeGk(m))/sumsTau[1] + this.relax2*oldPhi;
			this.residus[currentI] = Math.max(residus[currentI],  Math.abs(m.phi - oldPhi));
		}
	}
	
	private void updateOutlet() {
		for (int i = 0; i < outlet.mailleNb(); i++){
			Maille m = outlet.getMaille(i);
			double[] sumsTau = sumsTau(m);
			double oldPhi = m.phi;
			if (sumsTau[1] != 0)
				m.phi = this.relax1*(sumsTau[0] + computeGk(m))/sumsTau[1] + this.relax2*oldPhi;
			residus[currentI] = Math.max(residus[currentI], Math.abs(m.phi - oldPhi));
		}
	}
	
	private void updateFarField() {
		for (int i = 0; i < farField.mailleNb(); i++){
			Maille m = farField.getMaille(i);
			double[] sumsTau = sumsTau(m);
			double oldPhi = m.phi;
			if (sumsTau[1] != 0)
				m.phi = this.relax1*(sumsTau[0] + computeGk(m))/sumsTau[1] + this.relax2*oldPhi;
			residus[currentI] = Math.max(residus[currentI], Math.abs(m.phi - oldPhi));
		}
	}
	
	private void updateSolid() {
		for (int i = 0; i < solid.mailleNb(); i++){
			Maille m = solid.getMaille(i);
			double[] sumsTau = sumsTau(m);
			double oldPhi = m.phi;
			if (sumsTau[1] != 0)
				m.phi = this.relax1*(sumsTau[0] + computeGk(m))/sumsTau[1] + this.relax2*oldPhi;
			residus[currentI] = Math.max(residus[currentI], Math.abs(m.phi - oldPhi));
		}
	}
	
	private void updateInterior() {
		for (int i = 0; i < interior.mailleNb(); i++){
			Maille m = interior.getMaille(i);
			double[] sumsTau = sumsTau(m);
			double oldPhi = m.phi;
			if (sumsTau[1] != 0)
				m.phi = this.relax1*sumsTau[0]/sumsTau[1] + this.relax2*oldPhi;
			residus[currentI] = Math.max(residus[currentI], Math.abs(m.phi - oldPhi));
		}
	}
	
	/**
	 * Returns {sum of tau*phi over neighbours, sum of tau}, the numerator and denominator of the
	 * cell's update.
	 */
	private double[] sumsTau(Maille m){
		Maille voisin;
		double[] sumsTau = new double[2];
		double tau = 0;
		for (int i = 0; i < m.getVoisins().length; i++){
			voisin = m.getVoisins()[i];
			tau = computeTau(m, voisin);
			sumsTau[0] += tau*voisin.phi;
			sumsTau[1] += tau;
		}
		return sumsTau;
	}
	
	/**
	 * Face coefficient: shared edge length over centre distance, e.g. edge 0.2 and distance 0.1
	 * give 2; coincident centres give 0, so that neighbour is ignored.
	 */
	private double computeTau(Maille m1, Maille m2){
		double tau = 0;
		double edge_length = m1.getCommonEdge(m2).getLength();
		double centers_distance = m1.getCentre().distance(m2.getCentre());
		if (centers_distance > 0)
			tau = edge_length/centers_distance;
		return tau;
	}
	
	/**
	 * Boundary source: each segment's stored condition times its length, summed over every segment
	 * of the cell; the conditions are written by importBC.
	 */
	private double computeGk(Maille m){
		double gk = 0.0;
		Segment border = null;
		for (int i = 0; i < m.getSegments().length; i++){
			border = m.getSegments()[i];
			gk += border.getBoundaryCond()*border.getLength();
		}
		return gk;
	}
	
	/**
	 * Gradient estimate: over the neighbours, sums the phi difference divided by the centre
	 * distance times the unit vector toward that neighbour, taking its x and y components.
	 */
	private void computeUV() {
		for(int i=0 ; i < zones.size() ; i++) {
			for(int j=0;j<zones.get(i).mailleNb();j++) {
				Maille m = zones.get(i).getMaille(j);
					double U=0 ;
					double V=0 ;
					for(int k=0; k<m.getVoisins().length; k++) {
						Maille voisin = m.getVoisins()[k];
						double[] unitVector = new double[2] ;
						unitVector[0] = (voisin.getCentre().x-m.getCentre().x)/GeoMath.norme(voisin.getCentre(), m.getCentre()) ;
						unitVector[1] = (voisin.getCentre().y-m.getCentre().y)/GeoMath.norme(voisin.getCentre(), m.getCentre()) ;
						double deltaPhi = (voisin.phi - m.phi)/voisin.getCentre().distance(m.getCentre()) ;
						U += deltaPhi*GeoMath.dot( 1,0,unitVector[0] ,unitVector[1] ) ;
						V += deltaPhi*GeoMath.dot( 0,1 , unitVector[0] ,unitVector[1] ) ;
					}
					
					m.U = U ;
					m.V = V ;
			}
		}
	}
	
	private void computeUVGreenGauss() {
		for(Zone z : zones) {
			for(Maille m : z.getMailles()) {
				for(Maille voisin : m.getVoisins()) {
					
				}
			}
		}
	}
	
	/**
	 * Each zone point gets the mean phi of all cells, across all zones, that contain a matching
	 * point; the break counts each cell at most once.
	 */
	private void affectPhiOnNodes() {
		for(Zone z: zones) {
			for(Point p : z.getPoints()) {
				int n=0;
				p.phi = 0;
				for(Zone zz: zones) {
					for(Maille m: zz.getMailles()) {
						for(Point pp : m.getPoints()) {
							if(p.isSame(pp)) {
								n++;
								p.phi += m.phi;
								break;
							}
						}
					}
				}
				p.phi = p.phi/n;
			}
		}
	}
	
			
	/**
	 * Flattens cell centres and phi into parallel arrays in zone order; the export name gets a
	 * random suffix from 0 to 29.
	 */
	private void writeResults() {
		int n = inlet.mailleNb() + outlet.mailleNb() + farField.mailleNb() + solid.mailleNb() + interior.mailleNb();
		int k = 0;
		double[] x = new double[n];
		double[] y = new double[n];
		double[] values  = new double[n];
		for(int i=0; i<zones.size(); i++) {
			for(int j=0; j<zones.get(i).mailleNb(); j++) {
				x[k] = zones.get(i).getMaille(j).getCentre().x;
				y[k] = zones.get(i).getMaille(j).getCentre().y;
				values[k] = zones.get(i).getMaille(j).phi;
				k++;
			}
		}
	Export.exportData("Phi de PotentielFV " + (new Random()).nextInt(30), x, y, values);	
	}

	/**
	 * Solid zones mark every segment of their cells with the solid condition, and far-field zones
	 * apply the zone's U and V values through setFarFieldBC; other zone types are left unchanged.
	 */
	private void importBC() {
		for(int i=0; i<zones.size(); i++) {
			switch (zones.get(i).getType()) {
				case Solid:
					for(int j=0; j<zones.get(i).mailleNb(); j++) {
						Maille m = zones.get(i).getMaille(j);
						for(int k=0; k<m.getSegments().length; k++) {
							m.getSegments()[k].setSolidCond();
						}
					}
				break;
				case FarField:
					this.setFarFieldBC(zones.get(i).getZoneValue("U"),zones.get(i).getZoneValue("V"));
				break;
			}
		}
	}
	

	/**
	 * A segment counts as an outer boundary when no neighbour's common edge with the cell matches
	 * it; only those segments receive the inlet/outlet velocity condition.
	 */
	private void setFarFieldBC( double ux , double uy ) {
		for(int i=0; i<this.farField.mailleNb(); i++) {
			Maille m = this.farField.getMaille(i);
			for(int j=0; j<m.getSegments().length; j++) {
				boolean keep = true;
				for(int k=0 ; k<m.getVoisins().length && keep; k++) {
					if(m.getVoisins()[k].getCommonEdge(m).memeSegment(m.getSegments()[j])) {
						keep=false;
					}
				}
				if(keep) {
					m.getSegments()[j].setInletOutletCond(ux, uy, m);
				}
			}
		}
	}
		
	private void printPhi() {
		for(int i=0; i<zones.size(); i++) {
			for(int j=0; j<zones.get(i).mailleNb(); j++) {
				System.out.println(zones.get(i).getMaille(j).phi);
			}
		}
	}
	
	/**
	 * Returns the array itself, which solve replaces on each call.
	 */
	public double[] getResidus(){
		return this.residus;
	}
	
	/**
	 * Non-positive values are rejected and reported, since solve writes at least residus[0].
	 */
	public void setNbMaxIter(int n){
		if (n > 0)
			this.nbMaxIter = n;
		else{
			this.updateObservers("Impossible to set nbMaxIter to " + n + ", it must be positive");
			System.out.println("Impossible to set nbMaxIter to " + n + ", it must be positive");
		}
	}
	
	/**
	 * epsilon is the residual threshold that ends solve; non-positive values are rejected.
	 */
	public void setEpsilon(double newEpsilon){
		if (newEpsilon > 0)
			this.epsilon = newEpsilon;
		else{
			this.updateObservers("Impossible to set epsilon to " + newEpsilon + ", it must be positive");
			System.out.println("Impossible to set epsilon to " + newEpsilon + ", it must be positive");
		}
	}
	
	
	
	/**
	 * Uses the first two neighbours as local directions: uloc and vloc are the rates of change of
	 * phi along the normalized centre-to-neighbour vectors. Each is projected on the x axis with
	 * the cosine and on the y axis with the sine of its angle to the x axis. For neighbours at
	 * (1,0) and (0,1) from the centre with phi differences 2 and 3, alpha 0 and beta pi/2 give U 2
	 * and V 3.
	 */
	private void computeUVfromPhi(){
		
		double[] xglo = {1,0}; //repère global, on prend l'axe des abscisses
		Vecteur xGlo = new Vecteur(xglo);
		
		for (int i=0;i<this.zones.size(); i++){
			for (int j=0;j<this.zones.get(i).getMailles().size(); j++){
				Maille m = this.zones.get(i).getMailles().get(j);
				// Cells with fewer than two neighbours keep their previous U and V.
				if (m.getVoisins().length < 2) continue; // une seule direction : la maille garde ses valeurs
				
				//Première direction
				double deltaPhii = m.getVoisins()[0].phi - m.phi ;
				double deltaPhij = m.getVoisins()[1].phi - m.phi ;
				double deltai = m.getCentre().getDistance(m.getVoisins()[0].getCentre());
				double deltaj = m.getCentre().getDistance(m.getVoisins()[1].getCentre());
				double uloc = deltaPhii/deltai ; //les vitesses dans le repère local
				double vloc = deltaPhij/deltaj ;
				double[] xloc = {m.getVoisins()[0].getCentre().getX() - m.getCentre().getX(), m.getVoisins()[0].getCentre().getY() - m.getCentre().getY()} ; //on crée les vecteurs des deux directions locales, les vecteurs centre-voisins
				double[] yloc = {m.getVoisins()[1].getCentre().getX() - m.getCentre().getX(), m.getVoisins()[1].getCentre().getY() - m.getCentre().getY()} ;
				double normexloc=Vecteur.norme(xloc) ;//on normalise les vecteurs locaux
				double normeyloc=Vecteur.norme(yloc) ;
				xloc[0]=xloc[0]/normexloc ;
				xloc[1]=xloc[1]/normexloc ;
				yloc[0]=yloc[0]/normeyloc ;
				yloc[1]=yloc[1]/normeyloc ;
				
				Vecteur xLoc = new Vecteur(xloc) ; //on convertie en type Vecteur
				Vecteur yLoc = new Vecteur(yloc) ; //on convertie en type Vecteur
				
				double alpha = Vecteur.angle(xGlo, xLoc) ;
				double beta = Vecteur.angle(xGlo, yLoc) ;
				
				double U=0 ;
				double V = 0 ;
				U = uloc*Math.cos(alpha) + vloc*Math.cos(beta) ;
				V = uloc*Math.sin(alpha) + vloc*Math.sin(beta) ;
				// The velocity is stored on both the cell's centre point and the cell.
				m.getCentre().U = U ;
				m.getCentre().V = V ;
				m.U = U ;
				m.V = V ;
								
			}
		}
	}
	
	/**
	 * Only interior cells are reset; boundary cells keep their current phi as the starting value.
	 */
	private void reInitialization(){
		for (int i=0; i < interior.mailleNb(); i++){
			interior.getMaille(i).phi = 0.;
		}
	}
	
	//Implementing Observable
	@Override
	public void addObserver(Observer obs) {
		this.listObs.add(obs);
	}
	@Override
	public void addObservers(ArrayList<Observer> observers) {
		for (int i = 0; i < observers.size(); i++){
			this.listObs.add(observers.get(i)); 
		}
	}
	@Override
	public void delObserver(Observer obs) {
		this.listObs.remove(obs);
	}
	/**
	 * Forwards each message to the observers in registration order.
	 */
	@Override
	public void updateObservers(String msg) {
		for (int i=0; i < this.listObs.size(); i++) {
			this.listObs.get(i).update(msg);
		}    
	}
	/**
	 * Receives each iteration's residual from updateAllZones.
	 */
	@Override
	public void updateObservers(Double val) {
		for (int i=0; i<this.listObs.size(); i++) {
			this.listObs.get(i).update(val);
		}
	}
	
}
