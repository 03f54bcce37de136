package app.dialog;

import org.junit.Test;

import support.SdkTest;

public class AccountDialogsTest extends SdkTest {

    @Test
    public void explore() {
        backend.notices.clear();
        loginAsVisitor();
        for (int i = 0; i < 8; i++) { idle(1000); System.out.println("T " + i + " " + shownDialogs() + " toast=" + lastToast()); }
        System.out.println("TOLD " + told);
    }
}
