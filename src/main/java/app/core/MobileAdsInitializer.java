package app.core;

import android.os.RemoteException;

import app.gnss.AdConfig;

import c.b.b.b.e.a.br;
import c.b.b.b.e.a.f10;
import c.b.b.b.e.a.jr;
import c.b.b.b.e.a.k10;
import c.b.b.b.e.a.kn;
import c.b.b.b.e.a.wa0;
import c.b.b.b.e.a.wp;
import c.b.b.b.e.a.xp;
import c.b.b.b.e.a.yp;
import c.b.b.b.e.a.zp;

import com.beltarex.gpsmonitoring.MonitoringApplication;

import java.util.Objects;

/**
 * Runnable that starts ads setup for the application; repeated runs are handled by the flags
 * checked under the lock below.
 */
public final class MobileAdsInitializer implements Runnable {
    public final MonitoringApplication application;

    // Starts the Mobile Ads SDK and registers the completion listener
    @Override
    public final void run() {
        MonitoringApplication application = this.application;
        AdConfig listener = AdConfig.INSTANCE;
        zp settingManager = zp.a();
        // Flag checks and setup all happen under this lock, so two runs at once cannot both pass
        // the e check.
        synchronized (settingManager.c_4) {
            if (settingManager.e) {
                zp.a().b_4.add(listener);
            } else if (settingManager.f) {
                settingManager.c();
            } else {
                // e is set before any setup call, so every later run only adds its listener
                // instead of repeating setup.
                settingManager.e = true;
                zp.a().b_4.add(listener);
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    if (f10.a == null) {
                        f10.a = new f10();
                    }
                    f10.a.a(application, null);
                    settingManager.d(application);
                    settingManager.d.B2(new yp(settingManager));
                    settingManager.d.j2(new k10());
                    settingManager.d.c();
                    settingManager.d.g2(null, new c.b.b.b.c.b_2<>(null));
                    Objects.requireNonNull(settingManager.g);
                    Objects.requireNonNull(settingManager.g);
                    jr.a(application);
                    br<Boolean> flag = jr.c3;
                    // When the flag is off and b() does not end in "0", an xp is stored in h and a
                    // wp carrying the listener is posted.
                    if (!kn.a.d.a(flag).booleanValue() && !settingManager.b().endsWith("0")) {
                        c.b.b.b.b.k.e_2.d3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        settingManager.h = new xp(settingManager);
                        wa0.a.post(new wp(settingManager, listener));
                    }
                } catch (RemoteException e) {
                    // A failure is only logged: e stays true, so later runs add their listener but
                    // never retry setup.
                    c.b.b.b.b.k.e_2.w3("MobileAdsSettingManager initialization failed", e);
                }
            }
        }
    }

    public MobileAdsInitializer(MonitoringApplication application) {
        this.application = application;
    }
}
