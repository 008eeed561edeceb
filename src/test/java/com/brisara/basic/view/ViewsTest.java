/*
 * Exercises the small custom views of this package one at a time, each built in code with a null
 * attribute set inside a fresh activity. The radio group maps buttons to values, the state button
 * follows other inputs, the eye toggles password masking, the countdown re-enables itself, and the
 * navigation bar runs its back and right actions. Time in the countdown test advances only through
 * the main looper's idleFor.
 */
package com.brisara.basic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brisara.basic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void radioGroupCheckOptionFollowsTheCheckedButton() {
        Map<String, Integer> options = new LinkedHashMap<>();
        options.put("是", 1);
        options.put("否", 0);
        // One button is made per map entry in insertion order, which the LinkedHashMap keeps; the
        // second argument is the value to check initially.
        MyRadioGroup group = new MyRadioGroup(activity, null).setOptions(options, 1);
        assertEquals(2, group.getChildCount());
        assertEquals(1, group.getCheckOption());
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        // getCheckOption returns the value mapped to the checked button, not its index: the second
        // button maps to 0.
        assertEquals(0, group.getCheckOption());
        group.clearCheck();
        // With nothing checked it returns -1 and isCheck is false.
        assertEquals(-1, group.getCheckOption());
        assertFalse(group.isCheck());
    }

    @Test
    public void stateButtonEnablesOnceEveryFieldIsFilled() {
        Map<String, Integer> options = new LinkedHashMap<>();
        options.put("是", 1);
        options.put("否", 0);
        // Initial value -1 leaves no button checked.
        MyRadioGroup group = new MyRadioGroup(activity, null).setOptions(options, -1);
        EditText name = new EditText(activity);
        // setChange returns the button so inputs can be chained; it is expected to enable only
        // when every registered input has text or a check.
        StateButton button = new StateButton(activity, null).setChange(name).setChange(group);
        name.setText("张三");
        // Text alone is not enough while the group has no check.
        assertFalse(button.isEnabled());
        ((RadioButton) group.getChildAt(0)).setChecked(true);
        assertTrue(button.isEnabled());
        name.setText("");
        assertFalse(button.isEnabled());
    }

    @Test
    public void eyeImageViewShowsAndHidesThePassword() {
        EditText password = new EditText(activity);
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        password.setText("secret");
        EyeImageView eye = new EyeImageView(activity, null);
        eye.setEditText(password);
        eye.performClick();
        // The first tap switches to plain text and places the cursor after the six characters.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(6, password.getSelectionEnd());
        eye.performClick();
        // The second tap masks the text again.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void countDownViewCountsDownAndCanBeClickedAgain() {
        CountDownView view = new CountDownView(activity, null);
        activity.setContentView(view);
        // The second label is a suffix written after the remaining seconds.
        view.setStyle("获取验证码", 0xff2f69aa, 0xff2f69aa, "s重新发送", 0xff999999);
        view.start();
        assertFalse(view.isEnabled());
        // start disables the view and shows 60 followed by the suffix.
        assertEquals("60s重新发送", view.getText().toString());
        // After 59 of the 60 seconds, one second remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("1s重新发送", view.getText().toString());
        assertFalse(view.isEnabled());
        // The last second restores the first label and re-enables the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", view.getText().toString());
        assertTrue(view.isEnabled());
    }

    @Test
    public void navigationShowsTitleAndRunsBackAndRightActions() {
        Navigation navigation = new Navigation(activity, null);
        int[] rightClicks = new int[1];
        // The setters return the Navigation so calls chain; left(true) shows a back button that
        // finishes the host activity.
        navigation.title("签到记录").left(true).rightText("保存", v -> rightClicks[0]++);
        TextView title = navigation.findViewById(R.id.tv_navigation_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("签到记录", title.getText().toString());
        navigation.findViewById(R.id.tv_navigation_right).performClick();
        assertEquals(1, rightClicks[0]);
        // A null right text hides the right button.
        navigation.rightText(null);
        assertEquals(View.GONE, navigation.findViewById(R.id.tv_navigation_right).getVisibility());
        navigation.findViewById(R.id.iv_navigation_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
