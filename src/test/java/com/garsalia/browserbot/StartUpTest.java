package com.garsalia.browserbot;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.garsalia.browserbot.home.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Test
	public void homeShowsStartUpDialog() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertSame(home.startUpDialog.dialog, dialog);
		assertTrue(dialog.isShowing());
		assertEquals("", ((EditText) dialog.findViewById(R.id.urlInput)).getText().toString());
		assertFalse(((CheckBox) dialog.findViewById(R.id.rememberMeCheck)).isChecked());
		assertFalse(((CheckBox) dialog.findViewById(R.id.autoRefreshCheck)).isChecked());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.termsCheck).getVisibility());
		assertNotNull(((ImageView) dialog.findViewById(R.id.flagImg)).getDrawable());
	}
}
