/*
 * Solves the steady potential-flow equation for phi on a structured mesh around a body by
 * point-by-point relaxation, then derives velocities U and V and averages them onto mesh cells.
 * Starting the thread runs solveEquationPotentielByIter. That method pulls the mesh and geometry
 * from the controller and reads the relaxation factor and iteration count from the frame. It then
 * seeds phi from the far-field velocity, precomputes mapping derivatives for each interior point,
 * iterates, and writes the results. Zone 0 is treated as the wall and zone 1 as the interior, and
 * each point's neighbour list is read by fixed indices 0 to 3. Progress goes to the frame's text
 * area, and continuerSolver, set from another thread, stops the loop.
 */
package solvers;

import controller.Controller;

import java.util.ArrayList;

import modele.Geometrie;
import modele.Maillage;
import modele.Point;
import modele.Zone;
import modele.ZoneType;

import util.Matrice;
import util.Vecteur;

import view.Frame;

/**
 * Runs the solve on its own thread through run(); mesh, geometry, relax and nbIt are re-read from
 * the controller and frame each time a solve method starts.
 */
public class FDSolver extends Thread {

  /**
   * Source of the relax and iteration text fields, the log text area and the panel that is told
   * when results are ready.
   */
  private Frame frame;
  /**
   * Reassigned from the controller at the start of each solve, so a mesh passed to setMaillage is
   * replaced before use.
   */
  private Maillage maillage;
  /**
   * Also replaced at the start of each solve; only its polygon centre and point count are read.
   */
  private Geometrie geometrie;
  private Controller controller;
  /**
   * Volatile because setContinuerSolver may be called from another thread; each iteration checks
   * it first and returns at once when it is false.
   */
  private volatile boolean continuerSolver = true;
  /**
   * When true, solveEquationPotentielByIter clears the residual history and resets every point's
   * phi to the linear far-field guess; when false, interior phi from a previous run is the
   * starting guess.
   */
  private boolean reinit;
  /**
   * Weight of the new stencil value in each update: 1 takes it outright, and values below 1 blend
   * in the previous phi.
   */
  private double relax = 1.;
  private double nbIt = 5000;

  /**
   * Mesh and geometry are not taken here but fetched from the frame's controller when a solve
   * starts.
   */
  public FDSolver(Frame frame, Controller controller, boolean reinit) {
    this.frame = frame;
    this.reinit = reinit;
    this.controller = controller;
  }

  /**
   * Thread entry point; only the mapped-coordinate solver is started here.
   */
  public void run() {
    this.solveEquationPotentielByIter();
  }

  /**
   * Variant that discretises the Laplacian directly in polar coordinates about the polygon centre,
   * with unequal radial spacing, then gets velocities from local forward differences. Compared
   * with the mapped solver it uses unscaled coordinates, averages epsilon over all points, uses a
   * threshold of 100 and records no residuals.
   */
  public void solveEquationPotentielCylinder() {

    maillage = frame.getController().getMaillage();
    geometrie = frame.getController().getGeom();
    takeRelaxFromFrame();
    takeNbItFromFrame();

    afficherTexte("D\ufffdbut du calcul pour l'\ufffdquation du potentiel en diff\ufffdrences finies...");
    afficherTexte("");

    maillage.getBounds().getWidth();
    // Centre from which every radius and angle in the stencil below is measured.
    double xc = geometrie.getPolygon().computeCenter().getX();
    double yc = geometrie.getPolygon().computeCenter().getY();

    // -----------------------------------------
    // -------------Initialisation--------------
    // -----------------------------------------

    // L'initialisation se fait en regardant les vitesses données
    // à l'entrée du profil, puis on initialise les phi

    afficherTexte("Initialisation...");
    double dphidx = 0.;
    double dphidy = 0.;
    //On récupère les donnée d'entrées sur la frontière
    for (int i = 0; i < maillage.getZones().size(); i++) {
      // If several FarField zones exist, the last one in list order sets the gradient used to seed
      // phi everywhere.
      if (maillage.getZones().get(i).getType() == ZoneType.FarField) {

        dphidx = maillage.getZones().get(i).getZoneValue("U");
        dphidy = maillage.getZones().get(i).getZoneValue("V");

        for (int j = 0; j < maillage.getZones().get(i).getPoints().size(); j++) {
          maillage.getZones().get(i).getPoints().get(j).U = maillage.getZones().get(i).getZoneValue("U");
          maillage.getZones().get(i).getPoints().get(j).V = maillage.getZones().get(i).getZoneValue("V");
        }
      }
    }

    //On parcours les zones et les points
    int nbPoint = 0;
    // Seeds phi as the uniform-flow potential x*U + y*V on every zone, far field and wall
    // included, and counts all points for the epsilon average.
    for (int i = 0; i < maillage.getZones().size(); i++) {
      for (int j = 0; j < maillage.getZones().get(i).getPoints().size(); j++) {
        //On récupere chaque point
        Point p = maillage.getZones().get(i).getPoints().get(j);
        //On définit une valeus initiale arbitraire pour phi
        p.phi = p.getX() * dphidx + p.getY() * dphidy;
        nbPoint++;
      }
    }

    afficherTexte("Done !");
    afficherTexte("Debut du calcul...");
    // -----------------------------------------
    // -------------Boucle d'itération----------
    // -----------------------------------------

    //Variables utiles
    double phiM = 0.0, epsilon = 0.0;
    // Relies on zone order: index 0 is the wall, index 1 the interior.
    Zone cylinder = maillage.getZones().get(0);
    Zone interior = maillage.getZones().get(1);

    double[] oldPhi = new double[interior.getPoints().size()];

    for (int i = 0; i < interior.getPoints().size(); i++) {
      oldPhi[i] = interior.getPoints().get(i).phi;
    }

    //On lance une variable d'arret au cas ou le code diverge (peut avoir
    //a l'oeil les epsilons qui prendrait des valeurs grandes de dingue...)
    for (int n = 0; n < nbIt; n++) {

      //Si l'utilisateur a stoppé le code
      if (!continuerSolver) {
        // Returning here skips the velocity and cell-averaging steps, so the panel is not flagged
        // as done.
        return;
      }

      //On parcours les points et on effectue la BL sur phiMaille pour chaque point

      // On commence par la cellule au niveau du profil
      // S'assure que pour chaque point de la zone Cylinder le phi est le même que
      // celui des points interieurs
      for (int i = 0; i < cylinder.getPoints().size(); i++) {
        // Copying the outward neighbour's phi (index 1) onto each wall point makes the radial
        // difference across the wall zero. This has to run before the interior sweep so interior
        // points see the new wall values.
        cylinder.getPoints().get(i).phi = cylinder.getPoints().get(i).getVoisins().get(1).phi;
      }

      // On pipe les anciennes valeurs de phi
      for (int i = 0; i < interior.getPoints().size(); i++) {
        oldPhi[i] = interior.getPoints().get(i).phi;
      }

      // Puis on parcours la zone interior avec l'équation du potentiel
      for (int i = 0; i < interior.getPoints().size(); i++) {
        Point p = interior.getPoints().get(i);

        //On calcul les coef de phi - ici on utilise des coordonnées cylindriques
        // !!! A vérifier -----> Formules à revoir
        double rjplus1 = Math.sqrt(Math.pow(p.getVoisins().get(1).getX() - xc, 2) + Math.pow(p.getVoisins().get(1).getY() - yc, 2));
        // Neighbours 1 and 3 are the radial ones and 0 and 2 the angular ones; the radii feed the
        // non-uniform radial stencil and the angle to neighbour 2 gives the angular step.
        double rjmoins1 = Math.sqrt(Math.pow(p.getVoisins().get(3).getX() - xc, 2) + Math.pow(p.getVoisins().get(3).getY() - yc, 2));
        double rij = Math.sqrt(Math.pow(p.getX() - xc, 2) + Math.pow(p.getY() - yc, 2));
        double teta1 = Math.atan2(p.getY() - yc, p.getX() - xc);
        double teta2 = Math.atan2(p.getVoisins().get(2).getY() - yc, p.getVoisins().get(2).getX() - xc);
        double deltaTeta = Math.abs(teta1 - teta2);

        // Wraps the step across the atan2 branch cut: for angles 3.1 and -3.1 the raw gap 6.2
        // becomes 2*PI - 6.2, about 0.083.
        if (deltaTeta > Math.PI) deltaTeta = 2 * Math.PI - deltaTeta;

        // Non-uniform central weights for phi_rr + phi_r / r. With equal spacing h (rjplus1 -
        // rjmoins1 = 2h), the outer weight is 1/h^2 + 1/(2 r h) and the inner one is 1/h^2 - 1/(2
        // r h).
        double ajplus1 = 2 / (rjplus1 - rjmoins1) / (rjplus1 - rij) +
            1 / rij / (rjplus1 - rjmoins1);
        double ajmoins1 = 2 / (rjplus1 - rjmoins1) / (rij - rjmoins1) -
            1 / rij / (rjplus1 - rjmoins1);
        // Angular term phi_tt / r^2 on a uniform step; aij gathers the centre coefficients, so
        // phiM is the value that zeroes the discrete Laplacian.
        double aiplus1 = 1 / Math.pow((rij * deltaTeta),2);
        double aij = 2 / (rjplus1 - rij) / (rij - rjmoins1) +
            2 / Math.pow((rij * deltaTeta),2);

        //On effectue le calcul
        phiM = (ajplus1 * p.getVoisins().get(1).phi + ajmoins1 * p.getVoisins().get(3).phi +
            aiplus1 * (p.getVoisins().get(0).phi + p.getVoisins().get(2).phi)) / aij;

        // On calcul epsilon
        epsilon += Math.abs(p.phi - phiM);

        // On relaxe
        p.phi = relax * phiM + (1 - relax) * p.phi;
      }

      // On moyenne epsilon sur tous les points
      epsilon /= nbPoint;

      // On regarde si phi a convergé !
      // Critère de convergence à revoir !!!!!
      if (epsilon > 100) {
        // Clearing the flag makes the next pass, if any, return at the stop check above.
        continuerSolver = false;
        afficherTexte("Divergence d\ufffdtect\ufffde... Fin du calcul");
      }
      // Si pas de divergence, alors on marque une étape
      else {
        afficherTexte("It\ufffdration: " + (n + 1) + " :: Epsilon= " + epsilon + " :: " + nbIt);
        // Epsilon is reset only on this branch, so each pass after a pass below the threshold
        // starts from zero.
        epsilon = 0.0;
      }

    }

    afficherTexte("Calcul termin\ufffd");

    // Puis on calcule le u,v à partir de phi
    computeUVfromPhi();

    // ----------------------------------------
    // ---------Calcul à la cellule------------
    // ----------------------------------------
    //
    // Puis on calcul la valeur à la cellule par moyenne des valeurs au points

    afficherTexte("Generation de Phi, U, V aux cellules du maillage...");

    // Each cell takes the plain mean of phi, U and V over its corner points; a cell with no points
    // would yield NaN from 0/0.
    for (int i = 0; i < maillage.getMailles().size(); i++) {
      double phiMaille = 0.0;
      double UMaille = 0.0;
      double VMaille = 0.0;
      //Pour chaque points, on ajoute les valeurs pour la moyenne
      for (int k = 0; k < maillage.getMailles().get(i).getPoints().length; k++) {
        phiMaille += maillage.getMailles().get(i).getPoints()[k].phi;
        UMaille += maillage.getMailles().get(i).getPoints()[k].U;
        VMaille += maillage.getMailles().get(i).getPoints()[k].V;
      }
      phiMaille /= maillage.getMailles().get(i).getPoints().length;
      UMaille /= maillage.getMailles().get(i).getPoints().length;
      VMaille /= maillage.getMailles().get(i).getPoints().length;

      //Enfin on attribut la valeur à la maille
      maillage.getMailles().get(i).phi = phiMaille;
      maillage.getMailles().get(i).U = UMaille;
      maillage.getMailles().get(i).V = VMaille;

    }

    afficherTexte("Done !");
    frame.getPanel().setSolverDone(true);

  }

  /**
   * Main solver: maps each interior point to computational coordinates (ring index, angle) and
   * solves the Laplace equation there by relaxation, using the average of a centred and a forward
   * stencil. It then builds velocities and cell values.
   */
  public void solveEquationPotentielByIter() {

    maillage = frame.getController().getMaillage();
    geometrie = frame.getController().getGeom();
    takeRelaxFromFrame();
    takeNbItFromFrame();
    afficherTexte("D\ufffdbut du calcul pour l'\ufffdquation du potentiel en diff\ufffdrences finies...");
    afficherTexte("");

    // Shared origin for rayon and teta; nbContour is used as the number of points per ring around
    // the body.
    Point centre = geometrie.getPolygon().computeCenter();
    int nbContour = geometrie.getPoints().size();

    // -----------------------------------------
    // -------------Initialisation--------------
    // -----------------------------------------

    // L'initialisation se fait en regardant les vitesses données
    // à l'entrée du profil, puis on initialise les phi

    afficherTexte("Initialisation...");
    double dphidx = 0.;
    double dphidy = 0.;
    //On récupère les donnée d'entrées sur la frontière
    for (int i = 0; i < maillage.getZones().size(); i++) {
      if (maillage.getZones().get(i).getType() == ZoneType.FarField) {

        dphidx = maillage.getZones().get(i).getZoneValue("U");
        dphidy = maillage.getZones().get(i).getZoneValue("V");

        for (int j = 0; j < maillage.getZones().get(i).getPoints().size(); j++) {
          maillage.getZones().get(i).getPoints().get(j).U = maillage.getZones().get(i).getZoneValue("U");
          maillage.getZones().get(i).getPoints().get(j).V = maillage.getZones().get(i).getZoneValue("V");
          // Far-field points get U, V and phi set on every run, with coordinates divided by 1000
          // to match the scaling in rayon, even when reinit is false.
          maillage.getZones().get(i).getPoints().get(j).phi =
              maillage.getZones().get(i).getPoints().get(j).getX() / 1000. * dphidx
                  + maillage.getZones().get(i).getPoints().get(j).getY() / 1000. * dphidy;
        }
      }
    }

    //On parcours les zones et les points
    if (reinit) {
      // Restart path: clears earlier residuals and overwrites all phi, interior included, with the
      // linear far-field guess.
      controller.getResidusFrame().resetResidus();
      for (int i = 0; i < maillage.getZones().size(); i++) {
        for (int j = 0; j < maillage.getZones().get(i).getPoints().size(); j++) {
          //On récupere chaque point
          Point p = maillage.getZones().get(i).getPoints().get(j);
          //On définit une valeus initiale arbitraire pour phi
          p.phi = p.getX() / 1000. * dphidx + p.getY() / 1000. * dphidy;
        }
      }
      afficherTexte("Done !");
    }

    //Variables utiles
    double phiM = 0.0, epsilon = 0.0;
    // Fixed zone order is assumed: index 0 is the wall, index 1 the interior swept by the stencil.
    Zone solid = maillage.getZones().get(0);
    Zone interior = maillage.getZones().get(1);

    // ---------------------------------------------------------------
    // -------------Transformation du maillage radial-----------------
    // ---------------------------------------------------------------
    afficherTexte("Transformation du maillage...");

    // Uniform angular step of the computational grid, e.g. 2*PI/100 for 100 contour points.
    double deltaTeta = 2 * Math.PI / nbContour;
    ArrayList<double[]> dksis = new ArrayList<double[]>();

    for (int i = 0; i < interior.getPoints().size(); i++) {
      Point p = interior.getPoints().get(i);
      // Integer division gives the ring number: with nbContour = 100, point i = 250 gets ksi1 = 2
      // + 2 = 4 and ksi2 = 2*PI/100*50 + 2*PI. The 2*PI offset matches teta, which returns angles
      // in [2*PI, 4*PI). This indexing treats the interior list as stored ring by ring.
      double ksi1 = 2 + i / nbContour;
      double ksi2 = 2 * Math.PI / nbContour * (i % nbContour) + 2 * Math.PI;
      // Mapping derivatives depend only on geometry, so they are computed once here and read back
      // by the same index i in the loop and in the velocity step.
      double[] values = getDksisIntFromShape(p, centre, ksi1, ksi2, deltaTeta);
      dksis.add(values);
    }

    afficherTexte("Done !");

    // ------------------------------------------
    // -------------Boucle d'itération-----------
    // ------------------------------------------

    afficherTexte("Debut du calcul...");

    //On lance une variable d'arret au cas ou le code diverge (peut avoir
    //a l'oeil les epsilons qui prendrait des valeurs grandes de dingue...)
    for (int n = 0; n < nbIt; n++) {

      // Epsilon is the summed, not averaged, absolute change over interior points in one pass.
      epsilon = 0.0;

      //Si l'utilisateur a stoppé le code
      if (!continuerSolver) {
        return;
      }

      //On parcours les points et on effectue la BL sur phiMaille pour chaque point

      // On commence par la cellule au niveau du profil
      // S'assure que pour chaque point de la zone Cylinder le phi est le même que
      // celui des points interieurs
      for (int i = 0; i < solid.getPoints().size(); i++) {
        // Wall points copy their outward neighbour's phi before each sweep, which gives a zero
        // radial difference at the wall.
        solid.getPoints().get(i).phi = solid.getPoints().get(i).getVoisins().get(1).phi;
      }

      // Puis on parcours la zone interior avec l'équation du potentiel
      for (int i = 0; i < interior.getPoints().size(); i++) {

        // Points are updated in place, so later points in the sweep already use neighbours changed
        // earlier in the same pass; the new estimate is the mean of the centred and forward
        // stencils.
        Point p = interior.getPoints().get(i);

        //On effectue le calcul
        phiM = (getPhiMfrom(p, centre, deltaTeta, dksis.get(i), "centered1")
            + getPhiMfrom(p, centre, deltaTeta, dksis.get(i), "forward1")) / 2.;

        // On calcul l'erreur calculée
        epsilon += Math.abs(p.phi - phiM);

        // On relaxe
        p.phi = relax * phiM + (1 - relax) * p.phi;

      }

      // Si pas de divergence, alors on marque une étape et on enregistre le résidu
      if (epsilon < 1000) {
        // A pass whose summed change is below 1000 is logged and sent to the residual window; a
        // larger one is treated as divergence.
        afficherTexte("It\ufffdration: " + (n + 1) + " :: Epsilon= " + epsilon + " :: " + nbIt);
        controller.getResidusFrame().addResidu(epsilon);
        epsilon = 0.0;
      }
      // Sinon divergence : on arrête le calcul
      else {
        // The next pass, if any, returns at the stop check without computing velocities.
        continuerSolver = false;
        afficherTexte("Divergence d\ufffdtect\ufffde... Fin du calcul");
      }
    }

    afficherTexte("Calcul termin\ufffd");

    // ----------------------------------------
    // ---------Calcul des u, v----------------
    // ----------------------------------------
    // Puis on calcul u,v par rapport à phi
    for (int i = 0; i < interior.getPoints().size(); i++) {
      Point p = interior.getPoints().get(i);
      computeUVfromPhiWithShape(p, centre, deltaTeta, dksis.get(i));
    }

    for (int i = 0; i < solid.getPoints().size(); i++) {
      Point p = solid.getPoints().get(i);

      // Wall points have no stored derivatives, so a Jacobian built from their immediate
      // neighbours is used; its second-derivative slots are zero and the velocity formula does not
      // read them.
      double[] derSol = getDksisfromJ(p, centre, deltaTeta);
      computeUVfromPhiWithShape(p, centre, deltaTeta, derSol);

    }
    // ------------------------------------------------
    // --------Calcul des Phi, u, v aux cellules-------
    // ------------------------------------------------

    afficherTexte("Generation de Phi, U, V aux cellules du maillage...");

    for (int i = 0; i < maillage.getMailles().size(); i++) {
      double phiMaille = 0.0;
      double UMaille = 0.0;
      double VMaille = 0.0;
      //Pour chaque points, on ajoute les valeurs pour la moyenne
      for (int k = 0; k < maillage.getMailles().get(i).getPoints().length; k++) {
        phiMaille += maillage.getMailles().get(i).getPoints()[k].phi;
        UMaille += maillage.getMailles().get(i).getPoints()[k].U;
        VMaille += maillage.getMailles().get(i).getPoints()[k].V;
      }
      phiMaille /= maillage.getMailles().get(i).getPoints().length;
      UMaille /= maillage.getMailles().get(i).getPoints().length;
      VMaille /= maillage.getMailles().get(i).getPoints().length;

      //Enfin on attribut la valeur à la maille
      maillage.getMailles().get(i).phi = phiMaille;
      maillage.getMailles().get(i).U = UMaille;
      maillage.getMailles().get(i).V = VMaille;

      maillage.getMailles().get(i).getCentre().phi = phiMaille;
      maillage.getMailles().get(i).getCentre().U = UMaille;
      maillage.getMailles().get(i).getCentre().V = VMaille;

    }

    afficherTexte("Done !");
    frame.getPanel().setSolverDone(true);

  }

  // -----------------------------------------------
  // ----------------Autres Fonctions---------------
  // -----------------------------------------------

  public void setFrame(Frame frame) {
    this.frame = frame;
  }

  /**
   * Appends a line and moves the caret to the end of the document so the text area scrolls to the
   * newest message.
   */
  private void afficherTexte(String text) {
    frame.getTextArea().append(text + "\n");
    frame.getTextArea().setCaretPosition(frame.getTextArea().getDocument().getLength());
    frame.getTextArea().repaint();
  }

  public void setMaillage(Maillage maillage) {
    this.maillage = maillage;
  }

  public void setGeometrie(Geometrie geometrie) {
    this.geometrie = geometrie;
  }

  /**
   * Velocity from phi by the chain rule. The ksi1 derivative is a forward difference to neighbour
   * 1, and the ksi2 derivative is a centred difference over 2*deltaTeta. Weighted by dksis[0..3],
   * these give ur = dphi/dr and ut = (1/r) dphi/dtheta, which are then rotated by the point's
   * angle into U and V.
   */
  private void computeUVfromPhiWithShape(Point p, Point pcentre, double deltaTeta, double[] dksis) {

    double ur = (p.getVoisins().get(1).phi - p.phi) * dksis[0]
        + (p.getVoisins().get(2).phi - p.getVoisins().get(0).phi) / (2 * deltaTeta) * dksis[2];
    double ut = ((p.getVoisins().get(1).phi - p.phi) * dksis[1]
        + (p.getVoisins().get(2).phi - p.getVoisins().get(0).phi) / (2 * deltaTeta) * dksis[3]) / rayon(p, pcentre);
    double teta = teta(p, pcentre);

    // Polar to Cartesian rotation; teta's extra 2*PI leaves cos and sin unchanged. At an angle of
    // PI/2, U = -ut and V = ur.
    p.U = ur * Math.cos(teta) - ut * Math.sin(teta);
    p.V = ur * Math.sin(teta) + ut * Math.cos(teta);

  }

  /**
   * Velocity for the cylinder variant. Forward differences of phi towards neighbours 0 and 1 give
   * components along those two unit directions, which are projected onto the global axes by their
   * angles to the x axis and multiplied by 1000.
   */
  private void computeUVfromPhi() {

    double[] xglo = {1, 0};
    Vecteur xGlo = new Vecteur(xglo);

    for (int i = 0; i < maillage.getZones().size(); i++) {
      for (int j = 0; j < maillage.getZones().get(i).getPoints().size(); j++) {
        Point p = maillage.getZones().get(i).getPoints().get(j);

        // Dérivées locales
        double deltaPhii = p.getVoisins().get(0).phi - p.phi;
        double deltaPhij = p.getVoisins().get(1).phi - p.phi;
        double deltai = p.getDistance(p.getVoisins().get(0));
        double deltaj = p.getDistance(p.getVoisins().get(1));

        double uloc = deltaPhii / deltai;
        double vloc = deltaPhij / deltaj;

        double[] xloc = {p.getVoisins().get(0).getX() - p.getX(),
            p.getVoisins().get(0).getY() - p.getY()};
        double[] yloc = {p.getVoisins().get(1).getX() - p.getX(),
            p.getVoisins().get(1).getY() - p.getY()};
        double normexloc = Vecteur.norme(xloc);
        double normeyloc = Vecteur.norme(yloc);

        xloc[0] /= normexloc;
        xloc[1] /= normexloc;
        yloc[0] /= normeyloc;
        yloc[1] /= normeyloc;

        Vecteur xLoc = new Vecteur(xloc);
        Vecteur yLoc = new Vecteur(yloc);

        // The two local directions need not be orthogonal; each component is projected separately
        // using its own angle to the x axis.
        double alpha = Vecteur.angle(xGlo, xLoc);
        double beta = Vecteur.angle(xGlo, yLoc);

        double U = uloc * Math.cos(alpha) + vloc * Math.cos(beta);
        double V = uloc * Math.sin(alpha) + vloc * Math.sin(beta);

        p.U = 1000.0 * U;
        p.V = 1000.0 * V;
      }
    }

  }

  /**
   * Meant to be called from another thread; the running solve sees the value at the start of its
   * next iteration.
   */
  public void setContinuerSolver(boolean continuer) {
    this.continuerSolver = continuer;
  }

  /**
   * Unparseable text leaves value at -1 and any non-positive value falls back to 1.0; values above
   * 1 are accepted here, while setRelax rejects them.
   */
  private void takeRelaxFromFrame() {
    double value = -1.0;
    try {
      value = Double.parseDouble(frame.getRelax().getText());
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (value > 0.0) {
      relax = value;
    } else {
      relax = 1.0;
    }
  }

  /**
   * Falls back to 1000 when the text is not an integer or lies outside 1 to 1,000,000; "0" and
   * "abc" both give 1000.
   */
  private void takeNbItFromFrame() {
    int value = 1000;
    try {
      value = Integer.parseInt(frame.getIter().getText());
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (value > 0 && value <= 1000000) {
      nbIt = value;
    } else {
      nbIt = 1000;
    }
  }

  public void setRelax(double relax) {
    // Only values in (0, 1] are stored; any other value leaves relax unchanged.
    if (relax<=1. && relax> 0) this.relax = relax;
  }

  public double getRelax() {
    return this.relax;
  }

  /**
   * Cartesian counterpart of getPhiMfrom: solves phi_xx + phi_yy = 0 for the centre value, using
   * dksis from getDksisIntFromShapeXY with unit steps in both mapped directions.
   */
  public double getPhiMfromXY(Point p, double[] dksis) {
    double phiM = 0.0;
    // Second-derivative terms; the -2*phi_P part of each three-point difference moves into the
    // quotient as the factor 2.
    phiM += (Math.pow(dksis[0], 2) + Math.pow(dksis[1], 2)) * (p.getVoisins().get(1).phi + p.getVoisins().get(3).phi);
    phiM += (Math.pow(dksis[2], 2) + Math.pow(dksis[3], 2)) * (p.getVoisins().get(0).phi + p.getVoisins().get(2).phi);

    double phiCoins = 0.0;
    // Mixed derivative from the four diagonal points, divided by 4 as a centred cross difference
    // over unit steps.
    phiCoins = p.getVoisins().get(2).getVoisins().get(1).phi - p.getVoisins().get(2).getVoisins().get(3).phi;
    phiCoins += -p.getVoisins().get(0).getVoisins().get(1).phi + p.getVoisins().get(0).getVoisins().get(3).phi;
    phiM += 2 * (dksis[0] * dksis[2] + dksis[1] * dksis[3]) * phiCoins / 4.0;

    // First-derivative terms use forward differences, so only forward neighbours appear here;
    // their -phi_P parts add dksis[4..7] to the quotient.
    phiM += (dksis[4] + dksis[5]) * p.getVoisins().get(1).phi;
    phiM += (dksis[6] + dksis[7]) * p.getVoisins().get(2).phi;

    double quotient = 0.0;
    quotient += 2 * (Math.pow(dksis[0], 2) + Math.pow(dksis[1], 2));
    quotient += 2 * (Math.pow(dksis[2], 2) + Math.pow(dksis[3], 2));
    quotient += dksis[4] + dksis[5] + dksis[6] + dksis[7];

    phiM /= quotient;

    return phiM;
  }

  /**
   * Returns the phi at p that zeroes the polar Laplacian phi_rr + phi_r/r + phi_tt/r^2 written in
   * mapped coordinates ksi1 (ring, step 1) and ksi2 (angle, step deltaTeta). dksis holds dksi1/dr,
   * dksi1/dt, dksi2/dr and dksi2/dt, then the matching second derivatives in r and t. Any method
   * other than "forward1" or "centered1" returns 0.
   */
  public double getPhiMfrom(Point p, Point pcentre, double deltaTeta, double[] dksis, String method) {
    double r = rayon(p, pcentre);
    double phiM = 0.0;

    if (method.equals("forward1")) {
      // The coefficient of phi_ksi1ksi1 is the squared polar gradient of ksi1 (the t part divided
      // by r^2); neighbours 1 and 3 are the +1 and -1 ring steps.
      phiM += (Math.pow(dksis[0], 2) + Math.pow(dksis[1], 2) / (r * r)) *
          (p.getVoisins().get(1).phi + p.getVoisins().get(3).phi);
      // Same for ksi2, divided by deltaTeta^2 because angular neighbours 0 and 2 are deltaTeta
      // apart.
      phiM += (Math.pow(dksis[2], 2) + Math.pow(dksis[3], 2) / (r * r)) /
          (deltaTeta * deltaTeta) * (p.getVoisins().get(0).phi + p.getVoisins().get(2).phi);

      double phiCoins = 0.0;
      phiCoins = p.getVoisins().get(2).getVoisins().get(1).phi - p.getVoisins().get(2).getVoisins().get(3).phi;
      phiCoins += -p.getVoisins().get(0).getVoisins().get(1).phi + p.getVoisins().get(0).getVoisins().get(3).phi;
      // Cross term: the diagonals reached through neighbours 2 and 0 form a centred mixed
      // difference over a span of 2 by 2*deltaTeta, hence the 4*deltaTeta.
      phiM += 2 * (dksis[0] * dksis[2] + 1 / r / r * dksis[1] * dksis[3]) / (4 * deltaTeta) * phiCoins;

      // First-derivative coefficients multiply a forward difference phi_1 - phi_P; only phi_1 is
      // added here, and the -phi_P part goes into the quotient.
      phiM += 1 / r * dksis[0] * p.getVoisins().get(1).phi;
      phiM += dksis[4] * p.getVoisins().get(1).phi;
      phiM += 1 / r / r * dksis[5] * p.getVoisins().get(1).phi;

      phiM += 1 / r * dksis[2] * p.getVoisins().get(2).phi / deltaTeta;
      phiM += dksis[6] * p.getVoisins().get(2).phi / deltaTeta;
      phiM += 1 / r / r * dksis[7] * p.getVoisins().get(2).phi / deltaTeta;

      // Centre coefficients: 2 from each three-point second difference, plus the phi_P parts of
      // the forward first differences.
      double quotient = 0.0;
      quotient += 2 * (Math.pow(dksis[0], 2) + Math.pow(dksis[1], 2) / (r * r));
      quotient += 2 * (Math.pow(dksis[2], 2) + Math.pow(dksis[3], 2) / (r * r)) / (deltaTeta * deltaTeta);
      quotient += 1 / r * dksis[0] + dksis[4] + 1 / r / r * dksis[5];
      quotient += 1 / r * dksis[2] / deltaTeta + dksis[6] / deltaTeta + 1 / r / r * dksis[7] / deltaTeta;

      phiM /= quotient;
    }

    // Centred version: first derivatives use (phi_1 - phi_3)/2 and (phi_2 - phi_0)/(2*deltaTeta),
    // which contain no phi_P, so the quotient holds only the second-difference factors.
    if (method.equals("centered1")) {

      double terme1 = (Math.pow(dksis[0], 2) + Math.pow(dksis[1], 2) / (r * r)) *
          (p.getVoisins().get(1).phi + p.getVoisins().get(3).phi);
      phiM += terme1;

      double terme2 = (Math.pow(dksis[2], 2) + Math.pow(dksis[3], 2) / (r * r)) /
          (deltaTeta * deltaTeta) * (p.getVoisins().get(0).phi + p.getVoisins().get(2).phi);
      phiM += terme2;

      double phiCoins = 0.0;
      phiCoins = p.getVoisins().get(2).getVoisins().get(1).phi - p.getVoisins().get(2).getVoisins().get(3).phi;
      phiCoins += -p.getVoisins().get(0).getVoisins().get(1).phi + p.getVoisins().get(0).getVoisins().get(3).phi;
      double terme3 = 2 * (dksis[0] * dksis[2] + 1 / r / r * dksis[1] * dksis[3]) / (4 * deltaTeta) * phiCoins;
      phiM += terme3;

      double terme4 = 0.0;
      terme4 += (dksis[0] / r) * (p.getVoisins().get(1).phi - p.getVoisins().get(3).phi) / 2.0;
      terme4 += dksis[4] * (p.getVoisins().get(1).phi - p.getVoisins().get(3).phi) / 2.0;
      terme4 += 1 / r / r * dksis[5] * ((p.getVoisins().get(1).phi - p.getVoisins().get(3).phi) / 2.0);
      phiM += terme4;

      double terme5 = 0.0;
      terme5 += 1 / r * dksis[2] * (p.getVoisins().get(2).phi - p.getVoisins().get(0).phi) / (2 * deltaTeta);
      terme5 += dksis[6] * (p.getVoisins().get(2).phi - p.getVoisins().get(0).phi) / (2 * deltaTeta);
      terme5 += 1 / r / r * dksis[7] * (p.getVoisins().get(2).phi - p.getVoisins().get(0).phi) / (2 * deltaTeta);
      phiM += terme5;

      double quotient = 0.0;
      quotient += 2 * (Math.pow(dksis[0], 2) + Math.pow(dksis[1], 2) / (r * r));
      quotient += 2 * (Math.pow(dksis[2], 2) + Math.pow(dksis[3], 2) / (r * r)) / (deltaTeta * deltaTeta);

      phiM /= quotient;

    }

    return phiM;
  }

  /**
   * Polar angle of p about the centre, moved from atan2's range into [0, 2*PI) and then by a
   * further 2*PI, giving [2*PI, 4*PI); a point straight below the centre gives 3*PI/2 + 2*PI.
   */
  private double teta(Point p, Point pcentre) {

    double teta = Math.atan2(p.getY() - pcentre.getY(), p.getX() - pcentre.getX());
    if (teta < 0) {
      teta += 2 * Math.PI;
    }
    return teta + 2 * Math.PI;

  }

  /**
   * Angle between the two radius vectors as returned by Vecteur.angle, used as an angular offset
   * between neighbours.
   */
  private double teta(Point p1, Point p2, Point pcentre) {

    Vecteur v1 = new Vecteur(p1.getX() - pcentre.getX(), p1.getY() - pcentre.getY());
    Vecteur v2 = new Vecteur(p2.getX() - pcentre.getX(), p2.getY() - pcentre.getY());
    return Vecteur.angle(v1, v2);

  }

  /**
   * Distance to the centre divided by 1000, the same scale applied to coordinates when phi is
   * initialised.
   */
  private double rayon(Point p, Point pcentre) {

    return p.getDistance(pcentre) / 1000.;

  }

  /**
   * Gets the derivatives of the mapped coordinates in r and theta at p. Over p's eight surrounding
   * points it fits ksi = a0 r + a1 t + a2 r t + a3 r^2 + a4 t^2 + a5 r^2 t + a6 t^2 r + a7, then
   * differentiates at p. Each neighbour's (ksi1, ksi2) is p's value shifted by one ring or one
   * deltaTeta. If inversion throws, the exception is printed and all eight results stay zero.
   */
  private double[] getDksisIntFromShape(Point p, Point centre, double ksi1, double ksi2, double deltaTeta) {

    Point p1 = p.getVoisins().get(0);
    Point p2 = p.getVoisins().get(1);
    Point p3 = p.getVoisins().get(2);
    Point p4 = p.getVoisins().get(3);
    // Diagonals are reached through neighbours 0 and 2, whose neighbours 1 and 3 lie one ring out
    // and one ring in.
    Point p5 = p.getVoisins().get(0).getVoisins().get(1);
    Point p6 = p.getVoisins().get(0).getVoisins().get(3);
    Point p7 = p.getVoisins().get(2).getVoisins().get(1);
    Point p8 = p.getVoisins().get(2).getVoisins().get(3);

    ArrayList<Point> voisins = new ArrayList<Point>();
    voisins.add(p1);
    voisins.add(p2);
    voisins.add(p3);
    voisins.add(p4);
    voisins.add(p5);
    voisins.add(p6);
    voisins.add(p7);
    voisins.add(p8);

    ArrayList<double[]> ksis = new ArrayList<double[]>();

    double[] ksis1 = new double[2];
    double[] ksis2 = new double[2];
    double[] ksis3 = new double[2];
    double[] ksis4 = new double[2];
    double[] ksis5 = new double[2];
    double[] ksis6 = new double[2];
    double[] ksis7 = new double[2];
    double[] ksis8 = new double[2];

    // Targets follow the neighbour layout: 0 and 2 are -deltaTeta and +deltaTeta in ksi2, 1 and 3
    // are +1 and -1 in ksi1, and 4 to 7 combine both.
    ksis1[0] = ksi1;
    ksis1[1] = ksi2 - deltaTeta;
    ksis2[0] = ksi1 + 1;
    ksis2[1] = ksi2;
    ksis3[0] = ksi1;
    ksis3[1] = ksi2 + deltaTeta;
    ksis4[0] = ksi1 - 1;
    ksis4[1] = ksi2;
    ksis5[0] = ksi1 + 1;
    ksis5[1] = ksi2 - deltaTeta;
    ksis6[0] = ksi1 - 1;
    ksis6[1] = ksi2 - deltaTeta;
    ksis7[0] = ksi1 + 1;
    ksis7[1] = ksi2 + deltaTeta;
    ksis8[0] = ksi1 - 1;
    ksis8[1] = ksi2 + deltaTeta;

    ksis.add(ksis1);
    ksis.add(ksis2);
    ksis.add(ksis3);
    ksis.add(ksis4);
    ksis.add(ksis5);
    ksis.add(ksis6);
    ksis.add(ksis7);
    ksis.add(ksis8);

    Matrice A = Matrice.getNull(8, 8);
    Vecteur b1 = new Vecteur(8);
    Vecteur b2 = new Vecteur(8);

    // Remplissage de la matrice dans coordonnées polaires
    double tetaP = teta(p, centre);
    double rP = rayon(p, centre);

    for (int i = 0; i < 8; i++) {

      // Each neighbour's angle is built as p's angle plus the Vecteur.angle offset between radius
      // vectors, not from atan2 of the neighbour itself.
      double tetaI = tetaP + teta(p, voisins.get(i), centre);
      double rayonI = rayon(voisins.get(i), centre);

      // Row i evaluates the eight basis terms at neighbour i; column 7 is the constant term.
      A.set(i, 0, rayonI);
      A.set(i, 1, tetaI);
      A.set(i, 2, rayonI * tetaI);
      A.set(i, 3, rayonI * rayonI);
      A.set(i, 4, tetaI * tetaI);
      A.set(i, 5, rayonI * rayonI * tetaI);
      A.set(i, 6, tetaI * tetaI * rayonI);
      A.set(i, 7, 1.0);

      b1.set(i, ksis.get(i)[0]);
      b2.set(i, ksis.get(i)[1]);
    }

    double[] der = new double[8];

    try {
      // One inverse serves both right-hand sides: ans1 holds the coefficients of ksi1 and ans2
      // those of ksi2.
      Matrice invA = A.getInv();
      Vecteur ans1 = Matrice.getMultiplication(invA, b1);
      Vecteur ans2 = Matrice.getMultiplication(invA, b2);

      // Puis les dérivées
      der[0] = ans1.get(0) + ans1.get(2) * tetaP + 2 * ans1.get(3) * rP + 2 * ans1.get(5) * rP * tetaP + ans1.get(6) * tetaP * tetaP;
      der[1] = ans1.get(1) + ans1.get(2) * rP + 2 * ans1.get(4) * tetaP + ans1.get(5) * rP * rP + 2 * ans1.get(6) * rP * tetaP;
      der[2] = ans2.get(0) + ans2.get(2) * tetaP + 2 * ans2.get(3) * rP + 2 * ans2.get(5) * rP * tetaP + ans2.get(6) * tetaP * tetaP;
      der[3] = ans2.get(1) + ans2.get(2) * rP + 2 * ans2.get(4) * tetaP + ans2.get(5) * rP * rP + 2 * ans2.get(6) * rP * tetaP;
      // Second derivatives: d2ksi1/dr2 of a3 r^2 + a5 r^2 t is 2*a3 + 2*a5*t, and the t versions
      // are built the same way with a4 and a6.
      der[4] = 2 * ans1.get(3) + 2 * ans1.get(5) * tetaP;
      der[5] = 2 * ans1.get(4) + 2 * ans1.get(6) * rP;
      der[6] = 2 * ans2.get(3) + 2 * ans2.get(5) * tetaP;
      der[7] = 2 * ans2.get(4) + 2 * ans2.get(6) * rP;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return der;
  }

  /**
   * Cartesian version of the fit: p sits at mapped (0, 0) with unit steps in both directions and
   * coordinates divided by 1000. The results use the layout read by getPhiMfromXY, with x in place
   * of r and y in place of theta.
   */
  private double[] getDksisIntFromShapeXY(Point p) {

    Point p1 = p.getVoisins().get(0);
    Point p2 = p.getVoisins().get(1);
    Point p3 = p.getVoisins().get(2);
    Point p4 = p.getVoisins().get(3);
    Point p5 = p.getVoisins().get(0).getVoisins().get(1);
    Point p6 = p.getVoisins().get(0).getVoisins().get(3);
    Point p7 = p.getVoisins().get(2).getVoisins().get(1);
    Point p8 = p.getVoisins().get(2).getVoisins().get(3);

    ArrayList<Point> voisins = new ArrayList<Point>();
    voisins.add(p1);
    voisins.add(p2);
    voisins.add(p3);
    voisins.add(p4);
    voisins.add(p5);
    voisins.add(p6);
    voisins.add(p7);
    voisins.add(p8);

    ArrayList<double[]> ksis = new ArrayList<double[]>();

    double[] ksis1 = new double[2];
    double[] ksis2 = new double[2];
    double[] ksis3 = new double[2];
    double[] ksis4 = new double[2];
    double[] ksis5 = new double[2];
    double[] ksis6 = new double[2];
    double[] ksis7 = new double[2];
    double[] ksis8 = new double[2];

    double ksi1 = 0;
    double ksi2 = 0;

    ksis1[0] = ksi1;
    ksis1[1] = ksi2 - 1.0;
    ksis2[0] = ksi1 + 1;
    ksis2[1] = ksi2;
    ksis3[0] = ksi1;
    ksis3[1] = ksi2 + 1.0;
    ksis4[0] = ksi1 - 1;
    ksis4[1] = ksi2;
    ksis5[0] = ksi1 + 1;
    ksis5[1] = ksi2 - 1.0;
    ksis6[0] = ksi1 - 1;
    ksis6[1] = ksi2 - 1.0;
    ksis7[0] = ksi1 + 1;
    ksis7[1] = ksi2 + 1.0;
    ksis8[0] = ksi1 - 1;
    ksis8[1] = ksi2 + 1.0;

    ksis.add(ksis1);
    ksis.add(ksis2);
    ksis.add(ksis3);
    ksis.add(ksis4);
    ksis.add(ksis5);
    ksis.add(ksis6);
    ksis.add(ksis7);
    ksis.add(ksis8);

    Matrice A = Matrice.getNull(8, 8);
    Vecteur b1 = new Vecteur(8);
    Vecteur b2 = new Vecteur(8);

    // Remplissage de la matrice dans coordonnées cartésiennes
    double xP = p.getX() / 1000.;
    double yP = p.getY() / 1000.;

    for (int i = 0; i < 8; i++) {

      double xI = voisins.get(i).getX() / 1000.;
      double yI = voisins.get(i).getY() / 1000.;

      A.set(i, 0, xI);
      A.set(i, 1, yI);
      A.set(i, 2, xI * yI);
      A.set(i, 3, xI * xI);
      A.set(i, 4, yI * yI);
      A.set(i, 5, xI * xI * yI);
      A.set(i, 6, yI * yI * xI);
      A.set(i, 7, 1.0);

      b1.set(i, ksis.get(i)[0]);
      b2.set(i, ksis.get(i)[1]);
    }

    double[] der = new double[8];

    try {
      Matrice invA = A.getInv();
      Vecteur ans1 = Matrice.getMultiplication(invA, b1);
      Vecteur ans2 = Matrice.getMultiplication(invA, b2);

      // Puis les dérivées
      der[0] = ans1.get(0) + ans1.get(2) * yP + 2 * ans1.get(3) * xP + 2 * ans1.get(5) * xP * yP + ans1.get(6) * yP * yP;
      der[1] = ans1.get(1) + ans1.get(2) * xP + 2 * ans1.get(4) * yP + ans1.get(5) * xP * xP + 2 * ans1.get(6) * xP * yP;
      der[2] = ans2.get(0) + ans2.get(2) * yP + 2 * ans2.get(3) * xP + 2 * ans2.get(5) * xP * yP + ans2.get(6) * yP * yP;
      der[3] = ans2.get(1) + ans2.get(2) * xP + 2 * ans2.get(4) * yP + ans2.get(5) * xP * xP + 2 * ans2.get(6) * xP * yP;
      der[4] = 2 * ans1.get(3) + 2 * ans1.get(5) * yP;
      der[5] = 2 * ans1.get(4) + 2 * ans1.get(6) * xP;
      der[6] = 2 * ans2.get(3) + 2 * ans2.get(5) * yP;
      der[7] = 2 * ans2.get(4) + 2 * ans2.get(6) * xP;

    } catch (Exception e) {
      e.printStackTrace();
    }

    return der;
  }

  /**
   * Mapping derivatives for a wall point from a 2x2 Jacobian of (r, theta) over (ksi1, ksi2). The
   * ksi1 column is a one-sided step to neighbour 1, and the ksi2 column is a centred step between
   * neighbours 0 and 2 over 2*deltaTeta. Its inverse gives dksi/dr and dksi/dt, and second
   * derivatives are left at zero.
   */
  private double[] getDksisfromJ(Point p, Point centre, double deltaTeta) {

    double[] values = new double[8];
    rayon(p, centre);
    teta(p, centre);

    double drdksi1 = rayon(p.getVoisins().get(1), centre) - rayon(p, centre);
    double dtdksi1 = teta(p, p.getVoisins().get(1), centre);
    double drdksi2 = (rayon(p.getVoisins().get(2), centre) - rayon(p.getVoisins().get(0), centre)) / (2 * deltaTeta);
    double dtdksi2 = teta(p.getVoisins().get(0), p.getVoisins().get(2), centre) / (2 * deltaTeta);

    // Explicit 2x2 inverse by cofactors over the determinant J. On an ideal circular grid with
    // radial step h, drdksi1 = h, dtdksi2 = 1 and the cross terms are 0, so J = h, dksi1dr = 1/h
    // and dksi2dt = 1; a J of zero makes the entries infinite or NaN.
    double J = drdksi1 * dtdksi2 - dtdksi1 * drdksi2;
    double dksi1dr = (1 / J) * dtdksi2;
    double dksi1dt = -(1 / J) * drdksi2;
    double dksi2dr = -(1 / J) * dtdksi1;
    double dksi2dt = (1 / J) * drdksi1;

    values[0] = dksi1dr;
    values[1] = dksi1dt;
    values[2] = dksi2dr;
    values[3] = dksi2dt;
    values[4] = 0;
    values[5] = 0;
    values[6] = 0;
    values[7] = 0;

    return values;
  }

}
