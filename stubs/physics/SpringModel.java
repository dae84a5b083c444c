// Stand-in for the vendor UI kit's spring physics model: a damped spring of unit mass, solved in closed form,
// moving from 0 toward a target with a start velocity.
package physics;

public class SpringModel {
    private final float stiffness;
    private final float damping;
    private final float velocityThreshold;
    private float valueThreshold = 0.001f;
    private float endPosition;
    private float startVelocity;

    public SpringModel(float stiffness, float damping, float velocityThreshold) {
        this.stiffness = stiffness;
        this.damping = damping;
        this.velocityThreshold = velocityThreshold;
    }

    public void setValueThreshold(float threshold) {
        valueThreshold = Math.abs(threshold);
    }

    public void resetState() {
        endPosition = 0.0f;
        startVelocity = 0.0f;
    }

    public void setTarget(float endPosition, float velocity) {
        this.endPosition = endPosition;
        this.startVelocity = velocity;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public float getPosition(float t) {
        return endPosition + (float) state(t)[0];
    }

    public float getVelocity(float t) {
        return (float) state(t)[1];
    }

    public boolean isAtEquilibrium(float position, float velocity) {
        return Math.abs(position - endPosition) < valueThreshold && Math.abs(velocity) < velocityThreshold;
    }

    // Offset from the target and velocity at time t (seconds); the offset starts at -endPosition.
    private double[] state(double t) {
        double x0 = -endPosition;
        double v0 = startVelocity;
        double w0 = Math.sqrt(stiffness);
        double zeta = damping / (2.0 * w0);
        if (zeta < 1.0) {
            double wd = w0 * Math.sqrt(1.0 - zeta * zeta);
            double a = x0;
            double b = (v0 + zeta * w0 * x0) / wd;
            double e = Math.exp(-zeta * w0 * t);
            double cos = Math.cos(wd * t);
            double sin = Math.sin(wd * t);
            double x = e * (a * cos + b * sin);
            double v = e * ((b * wd - zeta * w0 * a) * cos - (a * wd + zeta * w0 * b) * sin);
            return new double[]{x, v};
        }
        if (zeta == 1.0) {
            double b = v0 + w0 * x0;
            double e = Math.exp(-w0 * t);
            return new double[]{(x0 + b * t) * e, (b - w0 * (x0 + b * t)) * e};
        }
        double s = w0 * Math.sqrt(zeta * zeta - 1.0);
        double r1 = -zeta * w0 + s;
        double r2 = -zeta * w0 - s;
        double c2 = (v0 - r1 * x0) / (r2 - r1);
        double c1 = x0 - c2;
        return new double[]{c1 * Math.exp(r1 * t) + c2 * Math.exp(r2 * t),
                c1 * r1 * Math.exp(r1 * t) + c2 * r2 * Math.exp(r2 * t)};
    }
}
