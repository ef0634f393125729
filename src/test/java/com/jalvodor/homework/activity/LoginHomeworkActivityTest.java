package com.jalvodor.homework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.jalvodor.homework.AppTestBase;
import com.jalvodor.homework.teacher.R;

import org.junit.Test;

public class LoginHomeworkActivityTest extends AppTestBase {

	@Test
	public void launcherShowsLoginAndRefusesEmptyUserName() {
		LoginHomeworkActivity login = launch();
		assertNotNull(login.findViewById(R.id.radioInSchool));
		assertNotNull(login.findViewById(R.id.radioInFamily));
		assertNotNull(login.findViewById(R.id.editTextPassword));
		type(login, R.id.editTextUserName, "");
		type(login, R.id.editTextPassword, "123456");
		click(login, R.id.buttonLogin);
		assertEquals(login.getString(R.string.homework_login_enter_user_name), lastToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
