/*
 * Mutable rectangle with origin (pX, pY) and size (sX, sY), defaulting to a 100 by 100 box at the
 * origin; CGRectMake overwrites all four values in place.
 */
package pt.cec.guinchofw;

public class CGRect {

    public double pX;
    public double pY;
    public double sX;
    public double sY;

    public CGRect() {
        super();
        pX = 0;
        pY = 0;
        sX = 100;
        sY = 100;
    }

    public void CGRectMake(double pX, double pY, double sX, double sY) {
        this.pX = pX;
        this.pY = pY;
        this.sX = sX;
        this.sY = sY;
    }
}
