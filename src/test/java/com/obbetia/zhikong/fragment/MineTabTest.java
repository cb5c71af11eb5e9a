/*
 * Exercises the Mine tab and the screens reached from it against the test backend. Most tests
 * begin with openMine, which seeds a user with a family, logs in by code and switches to the Mine
 * tab. Its controller is kept in main so that later steps can resume Mine or hand results back to
 * it. The tests cover the profile text and avatar, renaming and its length checks, uploading a
 * gallery picture as the avatar, changing the password, and feedback types loaded from the server.
 * They also cover the about, statement and help pages, logging out, and the push switch on its
 * own. Server effects are checked by reading the backend, and asynchronous work is awaited with
 * waitUntil.
 */
package com.obbetia.zhikong.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obbetia.zhikong.AppTestSupport;
import com.obbetia.zhikong.MainActivity;
import com.obbetia.zhikong.R;
import com.obbetia.zhikong.activity.CodeLoginActivity;
import com.obbetia.zhikong.activity.FeedbackActivity;
import com.obbetia.zhikong.activity.HelpActivity;
import com.obbetia.zhikong.activity.MineAboutUsActivity;
import com.obbetia.zhikong.activity.MineInformationActivity;
import com.obbetia.zhikong.activity.ModifyNameActivity;
import com.obbetia.zhikong.activity.ModifyPwdActivity;
import com.obbetia.zhikong.activity.StatementActivity;
import com.obbetia.zhikong.bean.UserBeanUtil;
import com.obbetia.zhikong.network.ApiClient;
import com.obbetia.zhikong.util.PrefsUtil;
import com.obbetia.zhikong.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab: profile, name, avatar, password, feedback, about, help and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends AppTestSupport {

    private static final String PHONE = "13600000001";
    /**
     * Backend id of the user seeded by openMine, read back for the name, avatar and password
     * checks.
     */
    private long user;
    /**
     * Kept as a controller so that tests can pause and resume Mine and still reach it after other
     * screens finish.
     */
    private ActivityController<MainActivity> main;

    private MainActivity openMine() {
        user = backend.addUser(PHONE, "123456", "张三");
        backend.addGateway(70, "gw");
        backend.addFamily(user, "家", 70);
        // Logging in by code leads to the main screen, and its controller is kept in main.
        main = nextScreen(loginWithCode(PHONE), MainActivity.class);
        main.get().findViewById(R.id.bottombar_item_3).performClick();
        // Idling lets the Mine tab finish loading before its views are read.
        idle();
        return main.get();
    }

    /**
     * Clicks one of Mine's rows and returns the screen it started, failing if another class was
     * started.
     */
    private <T extends Activity> T openFromMine(int item, Class<T> screen) {
        main.get().findViewById(item).performClick();
        return nextActivity(main.get(), screen);
    }

    /**
     * Encodes a 40 by 40 bitmap filled with a single colour as PNG bytes, so the server avatar and
     * the gallery picture can be told apart.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void mineAndTheNavigationPanelShowThePhoneNameAndTheServersAvatar() {
        // Seeds by hand instead of calling openMine, because the avatar must be on the server
        // before login.
        long id = backend.addUser(PHONE, "123456", "张三");
        final String head = backend.setAvatar(id, png(0xFF3366CC));
        backend.addGateway(70, "gw");
        backend.addFamily(id, "家", 70);
        final MainActivity screen = nextActivity(loginWithCode(PHONE), MainActivity.class);
        screen.findViewById(R.id.bottombar_item_3).performClick();
        idle();
        View mine = screen.findViewById(R.id.home_framelayout_content);
        assertEquals("手机: " + PHONE, text(mine, R.id.txt_phone));
        assertEquals("名称: 张三", text(mine, R.id.txt_user));
        SimpleDraweeView avatar = (SimpleDraweeView) mine.findViewById(R.id.img_head);
        // The avatar's URL is checked through the text of its controller, which must contain the
        // backend base URL followed by the stored path.
        assertTrue(avatar.getController().toString().contains(ApiClient.baseUrl + "/" + head));

        View navigation = screen.findViewById(R.id.navigation);
        assertEquals("用户: 张三", text(navigation, R.id.txt_phone));
        final ImageView logo = (ImageView) navigation.findViewById(R.id.niv_iv_logo);
        // The navigation panel loads its logo asynchronously, so the test waits for a drawable
        // instead of checking at once.
        waitUntil("the avatar in the navigation panel", new Condition() {
            @Override
            public boolean holds() {
                return logo.getDrawable() != null;
            }
        });
    }

    /** The rename screen, opened from Mine's own information page. */
    private ModifyNameActivity renameScreen() {
        // Mine's information page is opened from row ll2, and its modify_name entry leads to the
        // rename screen.
        openMine();
        MineInformationActivity info = openFromMine(R.id.ll2, MineInformationActivity.class);
        info.findViewById(R.id.modify_name).performClick();
        final ModifyNameActivity rename = nextActivity(info, ModifyNameActivity.class);
        return rename;
    }

    @Test
    public void renamingChecksTheLengthThenShowsTheNewNameInMineAfterBack() {
        final ModifyNameActivity rename = renameScreen();
        type(rename, R.id.name, "");
        rename.confirm(null);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // Seventeen characters, one over the 16 allowed, give the length toast.
        type(rename, R.id.name, "一二三四五六七八九十一二三四五六七");
        rename.confirm(null);
        assertEquals("名称长度最长16位", ShadowToast.getTextOfLatestToast());

        type(rename, R.id.name, "小张");
        rename.confirm(null);
        // A successful rename finishes the screen once the server has answered, so the finish
        // marks the end of the request.
        waitUntil("the rename", new Condition() {
            @Override
            public boolean holds() {
                return rename.isFinishing();
            }
        });
        assertEquals("小张", backend.userName(user));
        // Pausing and resuming Mine makes it show the new name without restarting it.
        main.pause().resume();
        assertEquals("名称: 小张", text(main.get().findViewById(R.id.home_framelayout_content), R.id.txt_user));
    }

    @Test
    public void renamingSavesTheNameSentEvenIfTheFieldChangesBeforeTheAnswer() {
        final ModifyNameActivity rename = renameScreen();
        type(rename, R.id.name, "小张");
        rename.confirm(null);
        // The field is cleared after the request is sent but before the answer arrives.
        type(rename, R.id.name, "");
        waitUntil("the rename", new Condition() {
            @Override
            public boolean holds() {
                return rename.isFinishing();
            }
        });
        assertEquals("小张", backend.userName(user));
        // Both the backend and the locally kept user name hold the value that was sent, not the
        // cleared field.
        assertEquals("小张", UserBeanUtil.getUserName());
    }

    @Test
    public void draggingAPushSwitchAcrossTurnsItOn() {
        // The navigation panel's push switch (adapter_navigation), on its own.
        Activity host = Robolectric.setupActivity(Activity.class);
        // The switch is placed alone in a plain activity, so its width is its full measured width
        // after idling.
        SwitchButton push = new SwitchButton(host);
        host.setContentView(push);
        idle();
        float width = push.getWidth();
        float y = push.getHeight() / 2f;
        // The finger goes down 2 px inside the left edge, moves to 2 px inside the right edge, and
        // lifts there.
        push.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, y, 0));
        push.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, width - 2, y, 0));
        push.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, width - 2, y, 0));
        // The looper is advanced past the release so any animation that follows it can finish
        // before checked is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(push.isChecked());
    }

    @Test
    public void aGalleryPictureBecomesTheAvatarOnTheServerAndInMine() throws Exception {
        openMine();
        main.get().findViewById(R.id.ll2).performClick();
        // Peek keeps the start request queued for nextActivity on the next line, while its intent
        // is saved to hand the result back to Mine later.
        Intent infoIntent = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        MineInformationActivity info = nextActivity(main.get(), MineInformationActivity.class);
        info.findViewById(R.id.ll_head).performClick();
        // The first row of the picture source dialog starts an ACTION_GET_CONTENT request for a
        // result.
        clickRow(ShadowDialog.getLatestDialog(), 0);
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // The picked picture is written to the app's cache directory and returned as a file URI,
        // as a gallery would return it.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png(0xFFCC3333));
        }
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil("the upload", new Condition() {
            @Override
            public boolean holds() {
                // The head path on the backend is empty until the upload has been stored.
                return !backend.headUrl(user).isEmpty();
            }
        });
        waitUntil("the kept path", new Condition() {
            @Override
            public boolean holds() {
                // The app keeps the uploaded path under headUrlLarge, which is written after the
                // upload, so the test waits for it separately.
                return backend.headUrl(user).equals(PrefsUtil.getString("headUrlLarge", ""));
            }
        });
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.img_toolbar_left_root).performClick();
        // Leaving the information page is reported to Mine by hand, and Mine then shows the new
        // avatar URL.
        shadowOf(main.get()).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        SimpleDraweeView avatar = (SimpleDraweeView) main.get().findViewById(R.id.home_framelayout_content).findViewById(R.id.img_head);
        assertTrue(avatar.getController().toString().contains(ApiClient.baseUrl + "/" + backend.headUrl(user)));
    }

    /**
     * Clicks a row of a list dialog by adapter position, through the row's item_ll view.
     */
    private static void clickRow(Dialog dialog, int position) {
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.normal_recyclerview);
        row(list, position).findViewById(R.id.item_ll).performClick();
    }

    @Test
    public void changingThePasswordKeepsTheNewOneAndReturnsToTheLogin() {
        openMine();
        MineInformationActivity info = openFromMine(R.id.ll2, MineInformationActivity.class);
        info.findViewById(R.id.modify_psw).performClick();
        ModifyPwdActivity change = nextActivity(info, ModifyPwdActivity.class);
        type(change, R.id.old_pwd, "123456");
        type(change, R.id.new_pwd, "654321");
        // The confirmation differs from the new password by its last digit, so it is refused
        // before any request.
        type(change, R.id.confirm_pwd, "654320");
        change.confirm(null);
        assertEquals(change.getString(R.string.lab_input_pwd_not), ShadowToast.getTextOfLatestToast());

        type(change, R.id.confirm_pwd, "654321");
        change.confirm(null);
        waitUntil("the login screen", new Condition() {
            @Override
            public boolean holds() {
                // The login screen is started through the application after the server answers, so
                // the started intent is polled.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next != null && CodeLoginActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        assertEquals("修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", backend.password(user));
        // A successful change also finishes the main screen, and the new password is stored on the
        // backend.
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void feedbackNeedsATypeFromTheServerAndContentThenIsKept() {
        openMine();
        // Opened before any feedback type exists, so no type can be picked, even though content is
        // typed in.
        FeedbackActivity none = openFromMine(R.id.ll1, FeedbackActivity.class);
        ((EditText) none.findViewById(R.id.feedback_content)).setText("灯不亮");
        none.confirm(null);
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());

        backend.addFeedbackType("功能建议");
        final long problem = backend.addFeedbackType("使用问题");
        final FeedbackActivity feedback = openFromMine(R.id.ll1, FeedbackActivity.class);
        // Types load asynchronously, and the first one received is shown as the preselected
        // choice.
        waitUntil("the types", new Condition() {
            @Override
            public boolean holds() {
                return "功能建议".equals(text(feedback.getWindow().getDecorView(), R.id.feed_type));
            }
        });
        feedback.findViewById(R.id.pick_type).performClick();
        // Row 1 of the picker is the second type added, 使用问题.
        clickRow(ShadowDialog.getLatestDialog(), 1);
        assertEquals("使用问题", text(feedback.getWindow().getDecorView(), R.id.feed_type));
        // The content of this screen is still empty, so a picked type alone is not enough to
        // submit.
        feedback.confirm(null);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("灯不亮");
        feedback.confirm(null);
        waitUntil("the feedback", new Condition() {
            @Override
            public boolean holds() {
                return feedback.isFinishing();
            }
        });
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> sent = backend.feedback().get(0);
        // The stored feedback carries the picked type's backend id as groupId, along with the
        // typed content.
        assertEquals(problem, sent.get("groupId"));
        assertEquals("灯不亮", sent.get("content"));
    }

    @Test
    public void aboutShowsTheVersionAndTheStatementAndHelpLoadFromTheBackend() throws Exception {
        openMine();
        MineAboutUsActivity about = openFromMine(R.id.ll4, MineAboutUsActivity.class);
        // The version text is compared with a fixed string.
        assertEquals("V1.0", text(about.getWindow().getDecorView(), R.id.tx_version));
        about.findViewById(R.id.ll1).performClick();
        about.findViewById(R.id.ll2).performClick();
        // Only the screen started from row ll2 is taken here, and it is the statement page.
        StatementActivity statement = nextActivity(about, StatementActivity.class);
        assertEquals(ApiClient.baseUrl + "/v1/api/agreement",
                shadowOf((WebView) statement.findViewById(R.id.my_web)).getLastLoadedUrl());

        HelpActivity help = openFromMine(R.id.ll5, HelpActivity.class);
        assertEquals(ApiClient.baseUrl + "/community/help",
                shadowOf((WebView) help.findViewById(R.id.my_web)).getLastLoadedUrl());
        // Each URL the web views load is also fetched directly, and the returned text begins with
        // a 200 status.
        assertTrue(fetch(ApiClient.baseUrl + "/v1/api/agreement").startsWith("200 "));
        assertTrue(fetch(ApiClient.baseUrl + "/community/help").startsWith("200 "));
    }

    @Test
    public void loggingOutFromTheProfileClearsTheLoginAndOpensTheLoginScreen() {
        openMine();
        MineInformationActivity info = openFromMine(R.id.ll2, MineInformationActivity.class);
        // Logging out happens at once, without waiting on the server. The login screen is started,
        // the access token pref is removed, and both the information page and Mine are finishing.
        info.exit(null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CodeLoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(PrefsUtil.getString("access_token", null));
        assertTrue(info.isFinishing());
        assertTrue(main.get().isFinishing());
    }
}
