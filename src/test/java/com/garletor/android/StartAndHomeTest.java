package com.garletor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

public class StartAndHomeTest extends AppTestBase {

    private void answer(String text) {
        ((EditText) activity.findViewById(R.id.security_et)).setText(text);
        activity.findViewById(R.id.security_submit).performClick();
        idle();
    }

    @Test
    public void securityQuestionKeepsTheAppClosedUntilAnsweredWithTheExpectedWord() {
        startApp();
        View tabs = activity.findViewById(R.id.bottom_tab_layout);
        View question = activity.findViewById(R.id.security_layout);
        assertEquals(View.GONE, tabs.getVisibility());
        assertTrue(shown(question));

        answer("");
        answer("Yalda");
        assertTrue(shown(question));
        assertFalse(session.hasAnsweredSecurityQuestion());

        answer("  Norooz ");
        assertFalse(shown(question));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertTrue(session.hasAnsweredSecurityQuestion());
    }
}
