package com.ibm.keymanager.datacollection;

/*
 * Keeps printing the mask text while a password is typed on the console.
 */
class EKMSymmetricKeyManager$PasswordMask extends Thread {
	private boolean done;
	private boolean mask;
	private final EKMSymmetricKeyManager manager;

	private static final String maskText;

	// XORs every character with a key that repeats every 5 characters
	static {
		char[] chars = "".toCharArray();
		int count = 0;
		do {
			int passkey;
			switch (count % 5) {
			case 0: passkey = 87;
				break;
			case 1: passkey = 10;
				break;
			case 2: passkey = 33;
				break;
			case 3: passkey = 6;
				break;
			default: passkey = 21;
				break;
			}
			chars[count] = (char) (chars[count] ^ passkey);
			count++;
		} while (count < chars.length);
		maskText = new String(chars).intern();
	}

	EKMSymmetricKeyManager$PasswordMask(EKMSymmetricKeyManager manager) {
		this.manager = manager;
		done = false;
		mask = false;
	}

	public void run() {
		while (!done) {
			if (mask) {
				System.out.print(maskText);
				try {
					Thread.currentThread().sleep(1);
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	void setDone(boolean done) {
		this.done = done;
	}

	void setMask(boolean mask) {
		this.mask = mask;
	}

	public void destroy() {

	}
}
