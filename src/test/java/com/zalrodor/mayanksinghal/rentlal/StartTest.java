/*
 * Launches the landing screen and checks that it shows Buy; pressing Sell must start
 * LoginActivity, then pressing Buy on the same screen must start AdListActivity.
 */
package com.zalrodor.mayanksinghal.rentlal;

import android.content.Intent;

import com.zalrodor.mayanksinghal.rentlal.ui.AdListActivity;
import com.zalrodor.mayanksinghal.rentlal.ui.LoginActivity;
import com.zalrodor.mayanksinghal.rentlal.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTest {

    @Test
    public void landingScreenLeadsToLoginAndToTheAds() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        assertNotNull(byText(main.getWindow().getDecorView(), "Buy"));
        press(main, "Sell");
        next(LoginActivity.class);
        press(main, "Buy");
        next(AdListActivity.class);
    }
}
