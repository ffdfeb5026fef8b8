package in.ludo.supreme;

public class AppUpdateActivity extends BaseActivityCompat {
    public void checkForUpdate() {}

    @Override
    public int getLayoutId() {
        return 0;
    }
}
