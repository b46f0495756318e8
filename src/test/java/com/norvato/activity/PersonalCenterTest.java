/*
 * Walks the personal-centre screen. It changes the avatar from the gallery or the camera through a
 * crop request and an upload, changes the nickname, and changes the phone using the code the test
 * server hands out. Started screens do not run on their own under Robolectric, so their results
 * are passed back by hand with receiveResult: choose does this for the avatar popup and back does
 * it for child screens. The final login with the new phone shows that the server kept the name,
 * phone and avatar. The other tests step through the validation toasts and a double tap on the
 * code button.
 */
package com.norvato.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.norvato.AppTestBase;
import com.norvato.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Personal centre: avatar (camera or gallery, crop, upload), nickname, phone. */
public class PersonalCenterTest extends AppTestBase {

    /**
     * Fixed bytes written as the camera photo. After the upload, the avatar URL is read back and
     * compared with them byte for byte.
     */
    private static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    @Test
    public void avatarNicknameAndPhoneReachTheAccount() throws Exception {
        login(PHONE, PASSWORD);
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.layout_tab_five);
        click(main, R.id.rl_personal_center);
        PersonalCenterActivity pc = next(main);
        assertEquals("测试用户", text(pc, R.id.tv_nick_name));

        // gallery: the picked picture goes to the crop
        Uri picked = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "picked.jpg"));
        Intent pick = choose(pc, R.id.tv_picture);
        shadowOf(pc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The gallery result goes straight to the crop request, with the picked file as its data.
        assertEquals(picked, shadowOf(pc).getNextStartedActivity().getData());
        // camera: the photo is written where asked, cropped in place and uploaded
        Intent camera = choose(pc, R.id.tv_camera);
        // The path comes from the EXTRA_OUTPUT the screen asked the camera to write to, so the
        // test writes the bytes there itself.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), PICTURE);
        shadowOf(pc).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(pc).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop answers with a null intent; the screen needs no data back from it.
        shadowOf(pc).receiveResult(crop, Activity.RESULT_OK, null);
        settle();
        String head = pc.readPreference("headurl");
        // Reading the stored headurl checks that the server serves exactly the uploaded bytes.
        try (InputStream in = new URL(head).openStream()) {
            assertArrayEquals(PICTURE, in.readAllBytes());
        }

        click(pc, R.id.rl_nick_name);
        ChangeNickNameActivity nick = next(pc);
        type(nick, R.id.et_nick_name, "新昵称abc");
        click(nick, R.id.tv_right);
        assertEquals("保存成功", toast());
        back(pc, nick);
        assertEquals("新昵称abc", text(pc, R.id.tv_nick_name));

        click(pc, R.id.rl_phone);
        ChangePhoneActivity phone = next(pc);
        type(phone, R.id.et_phone, "13700000000");
        click(phone, R.id.tv_get_code);
        assertEquals("验证码已发送", toast());
        // server.lastCode gives the code the server issued for that number, so the test can type
        // the right one.
        type(phone, R.id.et_code, server.lastCode("13700000000"));
        click(phone, R.id.tv_right);
        back(pc, phone);
        assertEquals("13700000000", text(pc, R.id.tv_phone));

        // back on the Mine tab, the changed profile shows with the account's real balance
        click(pc, R.id.ll_left);
        // The personal centre finishes on its back button, and its result reaches the Mine tab,
        // which then shows the new nickname.
        back(main, pc);
        assertEquals("新昵称abc", text(main, R.id.tv_name));
        assertEquals("500", text(main, R.id.tv_balance));

        // the server keeps all three: the new phone logs in with the new name and avatar
        LoginActivity again = login("13700000000", PASSWORD);
        assertEquals("新昵称abc", again.readPreference("nickname"));
        assertEquals(head, again.readPreference("headurl"));
    }

    @Test
    public void nicknameAndPhoneRefusals() {
        login(PHONE, PASSWORD);
        ChangeNickNameActivity nick = start(ChangeNickNameActivity.class, new Intent());
        // The names have 2 characters, 11 characters, and an inner space. The first two break the
        // 3 to 10 length rule and the third breaks the no-space rule.
        String[] names = {"ab", "abcdefghijk", "ab c"};
        String[] refusals = {"昵称不能小于3个字符或大于10个字符", "昵称不能小于3个字符或大于10个字符", "昵称中不能包含空格"};
        for (int i = 0; i < names.length; i++) {
            type(nick, R.id.et_nick_name, names[i]);
            click(nick, R.id.tv_right);
            assertEquals(refusals[i], toast());
        }

        ChangePhoneActivity phone = start(ChangePhoneActivity.class, new Intent());
        // Each pair is a phone and a code. The cases are an empty phone, a short phone, an empty
        // code, a wrong code, and a number already held by another account.
        String[][] cases = {{"", ""}, {"1380000", "1"}, {"13700000000", ""}, {"13700000000", "000000x"}, {"13900000000", "1"}};
        String[] answers = {"手机号码不能为空！", "请输入正确的手机号码", "验证码不能为空！", "验证码错误", "该手机号已被使用"};
        for (int i = 0; i < cases.length; i++) {
            type(phone, R.id.et_phone, cases[i][0]);
            type(phone, R.id.et_code, cases[i][1]);
            click(phone, R.id.tv_right);
            assertEquals(answers[i], toast());
        }
        // The last case left the number in use typed in, so asking for a code is refused as well,
        // and the stored phone stays unchanged.
        click(phone, R.id.tv_get_code);
        assertEquals("该手机号已被使用", toast());
        assertEquals(PHONE, phone.readPreference("phone"));
    }

    @Test
    public void getCodeTappedAgainWithinTheFirstSecond() {
        ChangePhoneActivity phone = start(ChangePhoneActivity.class, new Intent());
        type(phone, R.id.et_phone, "13700000000");
        click(phone, R.id.tv_get_code);
        // The second tap follows at once, with no time passing in between; the code-sent toast
        // must still be the one shown.
        click(phone, R.id.tv_get_code);
        assertEquals("验证码已发送", toast());
    }

    /** Opens the avatar popup and taps camera or gallery; gives the intent it started. */
    private static Intent choose(PersonalCenterActivity pc, int id) {
        // The avatar row opens a popup window, so its buttons are reached through the latest
        // popup, not through the activity's views.
        click(pc, R.id.rl_change_head);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id));
        return shadowOf(pc).getNextStartedActivity();
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void back(Activity parent, Activity child) {
        // The child must have finished itself. Its own result code and data go back to the parent
        // together with the intent that started it.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }
}
