package ca.milario.SynergisticImageExplorer;

import android.graphics.PointF;
import android.util.FloatMath;

/**
 * Velocity of a moving point, one component per axis; bouncing flips a component's sign and leaves
 * the magnitude unchanged.
 */
public class DirectionF {
public float dx;
public float dy;

public DirectionF()
{
	dx = 0;
	dy = 0;
}
public DirectionF(float x, float y)
{
	dx = x;
	dy = y;
}

public void bounceX()
{
	dx=dx*(-1);
}
public void bounceY()
{
	dy=dy*(-1);
}

// get length of "radius" of our velocity vector
public float length()
{
	return FloatMath.sqrt(dx*dx+dy*dy);
}
// change the length of the "radius" of our velocity vector
public void setLength(float newLen)
{
	// Keeps the direction and rescales it: (3,4) has length 5, so newLen 10 gives ratio 2 and
	// (6,8).
	float ratio = newLen/length();
	this.dx = this.dx*ratio;
	this.dy = this.dy*ratio;
}

// check if out of bounds - if so change direction
public void bounceOnBounds(PointF p, float bound)
{
	bounceOnBounds(p, bound, bound);
}
/**
 * Each axis flips on its own when the point is outside [-bound, bound], so a corner flips both.
 * The point itself is not clamped.
 */
public void bounceOnBounds(PointF p, float xBound, float yBound)
{
	if(p.x > xBound || p.x < -xBound)
	{
		this.bounceX();
	}
	if(p.y > yBound || p.y < -yBound)
	{
		this.bounceY();
	}
}	
	
}
