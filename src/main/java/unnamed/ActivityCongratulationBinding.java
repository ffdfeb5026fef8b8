package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;

import in.ludo.supreme.R;
import in.ludo.supreme.ScreenBinding;

/**
 * The views of the free-to-gold screen (layout activity_congratulation): the offer banner, the
 * rotating rays behind it, the celebration animation, the message and the continue button.
 */
public final class ActivityCongratulationBinding implements ScreenBinding {
    private final View root;
    public final ImageView ivBanner;
    public final ImageView ivRotating;
    public final LottieAnimationView lottieView;
    public final TextView tvContinueMessage;
    public final Button btnContinue;

    private ActivityCongratulationBinding(View root) {
        this.root = root;
        ivBanner = root.findViewById(R.id.ivBanner);
        ivRotating = root.findViewById(R.id.ivRotating);
        lottieView = root.findViewById(R.id.lottieView);
        tvContinueMessage = root.findViewById(R.id.tvContinueMessage);
        btnContinue = root.findViewById(R.id.btnContinue);
    }

    public static ActivityCongratulationBinding inflate(LayoutInflater inflater) {
        return new ActivityCongratulationBinding(inflater.inflate(R.layout.activity_congratulation, null, false));
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
