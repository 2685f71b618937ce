// Stand-in for the platform's hidden android.os.IHardwareService (absent from SDK 35; the
// "hardware" service is null under Robolectric): Stub.asInterface returns one shared in-memory
// hardware, whatever the binder, whose flashlight flag the two calls read and set.
package android.os;

public interface IHardwareService {
	boolean getFlashlightEnabled() throws RemoteException;

	void setFlashlightEnabled(boolean on) throws RemoteException;

	abstract class Stub {
		private static final IHardwareService HARDWARE = new IHardwareService() {
			private volatile boolean flashlight;

			@Override
			public boolean getFlashlightEnabled() {
				return flashlight;
			}

			@Override
			public void setFlashlightEnabled(boolean on) {
				flashlight = on;
			}
		};

		/**
		 * Binder ignored, even null; generated AIDL asInterface returns null for null.
		 */
		public static IHardwareService asInterface(IBinder binder) {
			return HARDWARE;
		}
	}
}
