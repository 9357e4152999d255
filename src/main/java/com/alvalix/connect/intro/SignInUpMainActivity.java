package com.alvalix.connect.intro;

import com.alvalix.connect.activities.PlainScreenActivity;

public class SignInUpMainActivity extends PlainScreenActivity {
}
