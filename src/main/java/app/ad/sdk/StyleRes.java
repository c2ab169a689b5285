package app.ad.sdk;

import com.seldalia.cocossdk.R;

public final class StyleRes {
    public static final int DialogAnimationLeft = R.style.DialogAnimationLeft;
    public static final int DialogAnimationRight = R.style.DialogAnimationRight;
    public static final int DragDialog = R.style.DragDialog;
    public static final int SelfDialog = R.style.SelfDialog;
    public static final int SelfDialogShade = R.style.SelfDialogShade;
}
