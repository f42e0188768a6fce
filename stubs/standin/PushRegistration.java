// Stand-in for the push registration service that hands the app its registration id.
package standin;

import java.util.UUID;

public final class PushRegistration {
	private PushRegistration() {
	}

	public static String register() {
		return "reg-" + UUID.randomUUID();
	}
}
