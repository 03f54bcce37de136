package app.dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdProbeTest {
    @Test
    public void probe() {
        android.content.pm.PackageInfo pi = RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo("/tmp/upd_apk/game.apk", 0);
        System.out.println("PROBE " + (pi == null ? null : pi.packageName + " " + pi.versionName + " " + pi.versionCode));
        System.out.println("PROBE ext " + android.os.Environment.getExternalStorageDirectory() + " " + android.os.Environment.getExternalStorageState());
        System.out.println("PROBE canReq " + RuntimeEnvironment.getApplication().getPackageManager().canRequestPackageInstalls());
    }
}
