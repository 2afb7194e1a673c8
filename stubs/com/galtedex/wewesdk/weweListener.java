// Stand-in for the native wewesdk's weweListener: passes the core's states on to an sdkListener.
package com.galtedex.wewesdk;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;

class weweListener implements LinphoneCoreListener {
	private final sdkListener listener;
	weweListener(sdkListener l) { listener = l; }

	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State s, String msg) {
		if (listener != null) listener.callState(sdkListener.callState.valueOf(s.name()), msg);
	}

	public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState s, String msg) {
		if (listener != null) listener.regState(s == LinphoneCore.RegistrationState.RegistrationOk ? sdkListener.regState.RegisterOK
				: s == LinphoneCore.RegistrationState.RegistrationFailed ? sdkListener.regState.RegisterFailed
				: sdkListener.regState.RegisterProgress, msg);
	}
}
