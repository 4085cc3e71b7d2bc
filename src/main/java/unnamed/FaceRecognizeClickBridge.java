package unnamed;

import android.view.View;

import com.garlevel.loan.credit.v.activity.FaceRecognizeActivity;

/**
 * AspectJ closure that runs the original click body of FaceRecognizeActivity.
 */
public class FaceRecognizeClickBridge extends AroundClosure {

    public FaceRecognizeClickBridge(Object[] args) {
        super(args);
    }

    /**
     * Ignores args; state[0] must be the activity, then the clicked View and JoinPoint, or a cast
     * throws.
     */
    @Override
    public Object invoke(Object[] args) {
        FaceRecognizeActivity activity = (FaceRecognizeActivity) this.state[0];
        FaceRecognizeActivity.handleStartClick(activity, (View) this.state[1], (JoinPoint) this.state[2]);
        return null;
    }
}
