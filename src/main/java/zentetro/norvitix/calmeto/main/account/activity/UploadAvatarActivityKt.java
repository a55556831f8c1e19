package zentetro.norvitix.calmeto.main.account.activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zentetro.norvitix.video.downloader.R;

/**
 * The avatars that the picker offers, in the server's order: position N is avatar N + 1.
 */
public final class UploadAvatarActivityKt {
    /**
     * The list is unmodifiable, so ItemAdapter's item count and the position-to-avatar mapping
     * stay fixed: six entries at positions 0 to 5.
     */
    public static final List<Integer> dataSource = Collections.unmodifiableList(Arrays.asList(
            R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3,
            R.drawable.avatar_4, R.drawable.avatar_5, R.drawable.avatar_6));

    private UploadAvatarActivityKt() {
    }
}
