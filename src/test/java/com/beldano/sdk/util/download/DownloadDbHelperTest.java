package com.beldano.sdk.util.download;

import static org.junit.Assert.*;

import com.beldano.sdk.bean.ProgressBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDbHelperTest {

    private static ProgressBean bean(String name, long size, long progress) {
        ProgressBean b = new ProgressBean();
        b.setFileName(name);
        b.setUrl("http://127.0.0.1/download/" + name);
        b.setPath("/sdcard/norvitor/download/" + name);
        b.setSize(size);
        b.setProgress(progress);
        return b;
    }

    @Test
    public void savesAndFindsOneRecordPerFileName() {
        DownloadDbHelper db = new DownloadDbHelper(RuntimeEnvironment.getApplication());
        assertNull(db.findProgressByFileName("game_1.0.apk"));
        ProgressBean game = bean("game_1.0.apk", 100, 40);
        db.saveProgress(game);
        String quoted = "it's_1.0.apk";
        db.saveProgress(bean(quoted, 5, 5));
        game.setProgress(100);
        db.saveProgress(game);
        ProgressBean found = db.findProgressByFileName("game_1.0.apk");
        assertEquals(game.getUrl(), found.getUrl());
        assertEquals(game.getPath(), found.getPath());
        assertEquals(100, found.getSize());
        assertEquals("saving again replaces the record", 100, found.getProgress());
        assertEquals(5, db.findProgressByFileName(quoted).getProgress());
        assertNull(db.findProgressByFileName("game_2.0.apk"));
    }
}
