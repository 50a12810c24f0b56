/*
 * On API 16 to 18 only, adds seed material to the native OpenSSL generator and installs a provider
 * whose SecureRandom reads /dev/urandom. apply seeds first and installs second, and each step
 * throws SecurityException on failure, so a caller does not go on with half the fix. The
 * provider's engine shares one lazily opened /dev/urandom stream across all its instances under a
 * single lock.
 */
package com.sap.mp.cordova.plugins.storage;

import android.os.Build;
import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Fixes for the weak default SecureRandom of Android 4.1 to 4.3 (API 16 to 18): the OpenSSL PRNG is
 * seeded from /dev/urandom mixed with device data, and a provider whose SecureRandom reads
 * /dev/urandom is installed first. On other versions nothing needs fixing and nothing is changed.
 */
final class PRNGFixes {
	private static final int VERSION_CODE_JELLY_BEAN = 16;
	private static final int VERSION_CODE_JELLY_BEAN_MR2 = 18;
	private static final File URANDOM_FILE = new File("/dev/urandom");

	private PRNGFixes() {
	}

	/**
	 * Applies the fixes once per process; a later call finds them in place.
	 *
	 * @throws SecurityException if a fix cannot be applied
	 */
	public static void apply() {
		// Outside 16..18 both steps are skipped; for example a device on 19 returns here at once.
		if (Build.VERSION.SDK_INT < VERSION_CODE_JELLY_BEAN || Build.VERSION.SDK_INT > VERSION_CODE_JELLY_BEAN_MR2) {
			return;
		}
		seedOpenSSL();
		installUrandomProvider();
	}

	private static void seedOpenSSL() {
		try {
			// NativeCrypto is reached by reflection, so a missing class or method surfaces as an
			// Exception and is rethrown as SecurityException below.
			Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
			nativeCrypto.getMethod("RAND_seed", byte[].class).invoke(null, (Object) seed());
			// RAND_load_file returns the number of bytes it read; anything other than the 1024
			// asked for counts as failure.
			int read = (Integer) nativeCrypto.getMethod("RAND_load_file", String.class, long.class)
					.invoke(null, URANDOM_FILE.getPath(), 1024L);
			if (read != 1024) {
				throw new IOException("Unexpected number of bytes read from Linux PRNG: " + read);
			}
		} catch (Exception e) {
			throw new SecurityException("Failed to seed OpenSSL PRNG", e);
		}
	}

	private static void installUrandomProvider() {
		Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
		// Inserted at position 1, the highest priority, only when it is not already first, so a
		// repeated apply does not add a second copy.
		if (providers == null || providers.length < 1 || !UrandomProvider.class.equals(providers[0].getClass())) {
			Security.insertProviderAt(new UrandomProvider(), 1);
		}
		try {
			// Both ways of getting a SecureRandom are checked, since callers may use either the
			// no-argument constructor or getInstance("SHA1PRNG").
			if (!UrandomProvider.class.equals(new SecureRandom().getProvider().getClass())
					|| !UrandomProvider.class.equals(SecureRandom.getInstance("SHA1PRNG").getProvider().getClass())) {
				throw new SecurityException("SecureRandom does not use the /dev/urandom provider");
			}
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityException("SHA1PRNG not available", e);
		}
	}

	/** Device and process data mixed into the seed, so that devices started alike do not share one. */
	private static byte[] seed() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(System.currentTimeMillis());
		out.writeLong(System.nanoTime());
		out.writeInt(Process.myPid());
		out.writeInt(Process.myUid());
		// writeUTF throws on null, so a missing build field is written as an empty string; the
		// seed is 24 bytes of numbers followed by two length-prefixed strings.
		out.writeUTF(Build.FINGERPRINT == null ? "" : Build.FINGERPRINT);
		out.writeUTF(Build.SERIAL == null ? "" : Build.SERIAL);
		out.close();
		return bytes.toByteArray();
	}

	private static final class UrandomProvider extends Provider {
		private static final long serialVersionUID = 1L;

		UrandomProvider() {
			super("LinuxPRNG", 1.0, "SecureRandom reading /dev/urandom");
			// The provider offers SecureRandom only under this algorithm name.
			put("SecureRandom.SHA1PRNG", UrandomSpi.class.getName());
			put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
		}
	}

	/** Reads /dev/urandom; a given seed is written to it, which mixes it in. */
	public static final class UrandomSpi extends SecureRandomSpi {
		private static final long serialVersionUID = 1L;
		private static final Object LOCK = new Object();
		/**
		 * Opened on first use and never closed, one stream for all instances; LOCK guards it and
		 * the seed writes.
		 */
		private static DataInputStream in;

		@Override
		protected void engineSetSeed(byte[] seed) {
			synchronized (LOCK) {
				try (FileOutputStream out = new FileOutputStream(URANDOM_FILE)) {
					out.write(seed);
				} catch (IOException e) {
					// The seed only adds to /dev/urandom; a device where it cannot be written still reads it.
				}
			}
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			synchronized (LOCK) {
				try {
					if (in == null) {
						in = new DataInputStream(new FileInputStream(URANDOM_FILE));
					}
					in.readFully(bytes);
				} catch (IOException e) {
					throw new SecurityException("Failed to read from " + URANDOM_FILE, e);
				}
			}
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			byte[] seed = new byte[numBytes];
			// Seeds come from the same stream as normal output; numBytes 0 gives an empty array.
			engineNextBytes(seed);
			return seed;
		}
	}
}
