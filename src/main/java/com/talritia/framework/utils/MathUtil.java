/*
 * Static geometry helpers for game math: distances, angles between points, ray-sphere and segment
 * intersection, rotating a vector by a quaternion, and small numeric conversions. radToDegree
 * changes its argument in place and IntersectRaySphere writes its hit into out. The other methods
 * return new vectors or primitives.
 */
package com.talritia.framework.utils;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.talritia.framework.actors.BaseActor;

public class MathUtil {



	/**
	 * Projects the point onto the segment as a fraction, param, of its length, clamps that
	 * fraction to the segment's ends, and measures to the closest point. Example: point (1,1) and
	 * segment (0,0)-(2,0) give param 0.5, closest point (1,0), distance 1. A zero-length segment
	 * leaves param at -1, so the distance to its single point is returned.
	 */
	public static double getDistancePointToSegment(float x, float y, float x1, float y1, float x2, float y2) {
		float A = x - x1;
		float B = y - y1;
		float C = x2 - x1;
		float D = y2 - y1;
		float dot = A * C + B * D;
		float len_sq = C * C + D * D;
		float param = -1;
		if (len_sq != 0)
			param = dot / len_sq;
		float xx, yy;
		if (param < 0) {
			xx = x1;
			yy = y1;
		} else if (param > 1) {
			xx = x2;
			yy = y2;
		} else {
			xx = x1 + param * C;
			yy = y1 + param * D;
		}
		
		float dx = x - xx;
		float dy = y - yy;
		return Math.sqrt(dx * dx + dy * dy);
	}
	public static double getDistancePointToSegment(Vector2 position, float x, float y, float x2, float y2) {
		return getDistancePointToSegment(position.x, position.y, x, y, x2, y2);
	}
	public static double getDistancePointToSegment(Vector2 position, Vector2 lineStart, Vector2 lineEnd) {
		return getDistancePointToSegment(position.x, position.y, lineStart.x, lineStart.y, lineEnd.x, lineEnd.y);
	}
	
	 /*
    Ray-sphere intersection
    */
    public static boolean IntersectRaySphere(Ray ray, Vector3 spherePosition, float radius, Vector3 out)		{
       
     // Solves for t with the direction treated as unit length, where b is half the linear term and
     // c the constant. Example: origin (0,0,-5), direction (0,0,1) and a unit sphere at the origin
     // give b -5, c 24, discr 1, t 4 and out (0,0,-1).
     Vector3 sphereCenterToRayOrigin = new Vector3(ray.origin).sub(spherePosition);
     
     float b = sphereCenterToRayOrigin.dot(ray.direction);
     float radiusSq = radius * radius;
     float c = sphereCenterToRayOrigin.dot(sphereCenterToRayOrigin) - radiusSq;

     //ray origin outside sphere and pointing away from it
     if (c > 0 && b > 0) return false;

     float discr = b * b - c;

     //no intersection
     if (discr < 0)        return false;

     // The smaller root, which is the nearer hit along the ray.
     float t = (float) (-b - Math.sqrt(discr));

     //ray starts inside sphere
     if (t < 0)
     {
         //calculate the second intersection point
         Vector3 rayVector = new Vector3(ray.origin);
         // When the origin is inside the sphere, a new origin is set two radii ahead along the
         // direction and the direction is reversed. The test then runs again from there and writes
         // its result to out.
         rayVector.add(new Vector3(ray.direction).scl((radius * 2)));
         Ray newRay = new Ray(rayVector, new Vector3(ray.direction.x * -1, ray.direction.y * -1, ray.direction.z * -1));
         
         return IntersectRaySphere(newRay, spherePosition, radius, out);
     }
     out.set(ray.origin);
     out.add(new Vector3(ray.direction).scl(t));
     return true;
    }
    /**
     * Returns both real roots of a*x*x + b*x + c, or null when the discriminant is negative.
     * Giving q the sign of b avoids subtracting close values, and the roots are q/a and c/q.
     * Example: 1, -3, 2 gives q 2 and roots 2 and 1.
     */
    private static float[] solveQuadratic(float a, float b, float c) {
        float[] ret = new float[2];

        float discr = b * b - 4 * a * c;
        if (discr < 0) return null;
        else if (discr == 0)
        {
            ret[0] = -0.5f * b / a;
            ret[1] = ret[0];
        }
        else
        {
            float q = (float) (b > 0 ?
                -0.5 * (b + Math.sqrt(discr)) :
                -0.5 * (b - Math.sqrt(discr)));
            ret[0] = q / a;
            ret[1] = c / q;
        }
        return ret;
    }
    
    public static float get2DAngleOn2Points(Vector2 point1, Vector2 point2) {
    	return get2DAngleOn2Points(point1.x, point1.y, point2.x, point2.y);
    }
    
    public static Vector3 lookAt(Vector3 from, Vector3 to) {
    	return new Vector3(to).sub(from).nor();
    }
    

    
    /**
     * Angle in degrees of the direction from the second point to the first, in the range -180 to
     * 180. For example, (0,0) and (1,0) give 180.
     */
    public static float get2DAngleOn2Points(float x1, float y1, float x2, float y2) {
    	double angle = Math.atan2(y1 - y2, x1 - x2);
        return (float) (angle * 180 / Math.PI);
    }
    public static float get2DAngleOn2PointsRadians(Vector2 point1, Vector2 point2) {
    	return get2DAngleOn2PointsRadians(point1.x, point1.y, point2.x, point2.y);
    }
    public static float get2DAngleOn2PointsRadians(float x1, float y1, float x2, float y2) {
        return (float) Math.atan2(y1 - y2, x1 - x2);
    }
    public static int randomRange(int min, int max)
	{
	    // The result lies in [min, max). With 2 and 5, Math.random() * 3 truncates to 0, 1 or 2,
	    // giving 2 to 4.
	    return min + (int) (Math.random() * (max - min));
	}
    
    public static float get2DAngleOn3Points(float x1, float y1, float x2, float y2, float x3, float y3)
    {
    	float angleA = x1 - x2;
    	float angleB = y1 - y2;
    	float angleC = x3 - x2;
    	float angleD = y3 - y2;
        // Signed angle at the middle point, from its ray to the first point to its ray to the
        // third, found as atan2 of the cross and dot products and rounded to whole degrees.
        // Example: (1,0), (0,0), (0,1) gives 90, and swapping the outer points gives -90.
        double angle = (float) Math.atan2(( angleA * angleD) - ( angleB * angleC ), angleA * angleC + angleB * angleD);
    	double ret = Math.floor( angle * 180 / Math.PI + 0.5);
        return (float) ret;
    }
    
    /**
     * Angle between the directions A to B and B to C, so three points on a straight line give 0
     * and a full reversal gives 180. A zero-length side divides zero by zero and yields NaN.
     */
    public static float get3DAngleOn3Points(Vector3 A, Vector3 B, Vector3 C) {
    	Vector3 AB = new Vector3(B.x-A.x, B.y-A.y, B.z-A.z); // Vector AB
        Vector3 BC = new Vector3(C.x-B.x, C.y-B.y, C.z-B.z); // Vector BC

        float modAB = (float) Math.sqrt(AB.x*AB.x+AB.y*AB.y+AB.z*AB.z); // Vector AB module
        float modBC = (float) Math.sqrt(BC.x*BC.x+BC.y*BC.y+BC.z*BC.z); // Vector BC module

        Vector3 unit_AB = new Vector3(AB.x/modAB, AB.y/modAB, AB.z/modAB); // Unitary vector AB
        Vector3 unit_BC = new Vector3(BC.x/modBC, BC.y/modBC, BC.z/modBC); // Unitary vector BC

        double dot = unit_AB.x*unit_BC.x + unit_AB.y*unit_BC.y + unit_AB.z*unit_BC.z; // Dot product
        
    	return (float) (Math.acos(dot) * 180 / Math.PI); // Angle in radians and then to degrees
    }
    
    public static Vector2 intersectLines( Vector2 pt1, Vector2 pt2, Vector2 ptA, Vector2 ptB)
    {
        float x1 = pt1.x;
        float x2 = pt2.x;
        float x3 = ptA.x;
        float x4 = ptB.x;
        float y1 = pt1.y;
        float y2 = pt2.y;
        float y3 = ptA.y;
        float y4 = ptB.y;
       
        // d is zero when the lines are parallel or the same line, and null is returned.
        float d = (x1-x2)*(y3-y4) - (y1-y2)*(x3-x4);
        if (d == 0) return null;
       
        float xi = ((x3-x4)*(x1*y2-y1*x2)-(x1-x2)*(x3*y4-y3*x4))/d;
        float yi = ((y3-y4)*(x1*y2-y1*x2)-(y1-y2)*(x3*y4-y3*x4))/d;
       
        // The crossing point of the infinite lines is kept only if it lies within both segments'
        // bounding boxes. Example: (0,0)-(2,2) and (0,2)-(2,0) meet at (1,1).
        if (xi < Math.min(x1,x2) || xi > Math.max(x1,x2)) return null;
        if (xi < Math.min(x3,x4) || xi > Math.max(x3,x4)) return null;
        if (yi < Math.min(y1,y2) || yi > Math.max(y1,y2)) return null;
        if (yi < Math.min(y3,y4) || yi > Math.max(y3,y4)) return null;
        return new Vector2(xi, yi);
    }
    
    public static boolean isInFront(BaseActor obj1, BaseActor obj2) {
    	
    	Vector3 obj1Pos = new Vector3();
    	Vector3 obj2Pos = new Vector3();
    	obj1.getPosition(obj1Pos);
    	obj2.getPosition(obj2Pos);
    	
    	Vector3 target = obj2Pos.sub(obj1Pos).nor();
    	Vector3 forward = new Vector3(0,0,1);
    	
    	Quaternion q = new Quaternion();
    	obj1.getRotation(q);
    	
    	// Rotating +Z by the first actor's rotation gives its facing axis. The result is true when
    	// the unit direction to the second actor has a negative dot product with that axis,
    	// meaning it lies more than 90 degrees from it.
    	Vector3 quad = MathUtil.quatMul(q, forward);
    	return target.dot(quad)<0;
    }
    
    /**
     * Converts each component from radians to degrees in place and returns the same vector.
     */
    public static Vector3 radToDegree(Vector3 rad) {
        rad.x = (float) (rad.x * (180.0f / Math.PI));
        rad.y = (float) (rad.y * (180.0f / Math.PI));
        rad.z = (float) (rad.z * (180.0f / Math.PI));
        return rad;
    }
	
	/**
	 * Rotates v by q using the rotation matrix built from the quaternion's components, which holds
	 * for a unit quaternion. v is left unchanged and a new vector is returned.
	 */
	public static Vector3 quatMul(Quaternion q, Vector3 v) {
		Vector3 r = new Vector3();
		float x2 = q.x * 2F;
		float y2 = q.y * 2F;
		float z2 = q.z * 2F;
		float xx = q.x * x2;
		float yy = q.y * y2;
		float zz = q.z * z2;
		float xy = q.x * y2;
		float xz = q.x * z2;
		float yz = q.y * z2;
		float wx = q.w * x2;
		float wy = q.w * y2;
		float wz = q.w * z2;
        r.x = ((1F - (yy + zz)) * v.x) + ((xy - wz) * v.y) + ((xz + wy) * v.z);
        r.y = ((xy + wz) * v.x) + ((1F - (xx + zz)) * v.y) + ((yz - wx) * v.z);
        r.z = ((xz - wy) * v.x) + ((yz + wx) * v.y) + ((1F - (xx + yy)) * v.z);
        return r;
    }
	
	public static float getDistance3DPointTo3DPoint(Vector3 point1, Vector3 point2) {
		return (float) Math.sqrt( (Math.pow(point1.x - point2.x, 2) + Math.pow(point1.y - point2.y, 2) + Math.pow(point1.z - point2.z, 2)) );
	}
	
	public static double getDistancePointToPoint(Vector2 a, Vector2 b) {
		return getDistancePointToPoint(a.x, a.y, b.x, b.y);
	}
	public static double getDistancePointToPoint(float x, float y, float xx, float yy) {
		float dx = x - xx;
		float dy = y - yy;
		// The distance is rounded to the nearest whole number, so (0,0) to (1,1) gives 1.0 rather
		// than about 1.414.
		return Math.round(Math.sqrt(dx * dx + dy * dy));
	}
	public static float inverseLerp(float a, float b, float value) {
		// Gives how far value lies from a toward b: a of 10, b of 20 and value 15 give 0.5. Values
		// outside the range give results below 0 or above 1.
		return (value - a) / (b - a);
	}
}
