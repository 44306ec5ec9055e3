/*
 * Keeps five integer prop counts in memory and persists them to props.dat in app-private storage
 * as a sequence of ints in an object stream. loadDefaults fills props from the file and
 * saveDefaults writes props to it; both return false on any I/O failure. upgradeProp writes an
 * increased copy to the file without changing props, so the new count appears in memory only after
 * a later loadDefaults.
 */
package com.alvobex.crazytank;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PropsStorage {
	private CrazyTankActivity activity = null;

	public int[] props;

	public PropsStorage(CrazyTankActivity act) {
		activity = act;
		props = new int[5];
	}

	private boolean writeProps(String fname, int[] props) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean result = false;

		// Returns false without opening the file when the activity reports too little storage.
		if (!activity.hasEnoughStorage())
			return result;

		try {
			// Mode 0 is Context.MODE_PRIVATE, which replaces any earlier contents of the file.
			fos = activity.openFileOutput(fname, 0); // FileOutputStream
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			return result;
		} catch (IOException ex) {
			ex.printStackTrace();
			return result;
		}

		if (fos == null) {
			try {
				if (oos != null) {
					oos.close();
				}
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		try {
			oos = new ObjectOutputStream(fos);
			// Writes props.length ints in order; readProps must read the same count back in the
			// same order.
			for (int i = 0; i < props.length; i++)
				oos.writeInt(props[i]);
			result = true;

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failure while closing turns a completed write into false, since the stream's
				// buffered ints may not have reached the file.
				result = false;
			}
		}

		return result;
	}

	private boolean readProps(String fname, int[] props) {
		FileInputStream fos = null;
		ObjectInputStream oos = null;
		boolean result = false;

		try {
			fos = activity.openFileInput(fname);
		}
		catch (IOException ex) {
			ex.printStackTrace();
			return result;
		}

		if (fos == null) {
			try {
				if (oos != null) {
					oos.close();
				}
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		try {
			oos = new ObjectInputStream(fos);
			for (int i = 0; i < props.length; i++)
				props[i] = oos.readInt();
			result = true;
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}

		return result;

	}

	public boolean saveDefaults() {
		return writeProps("props.dat", props);
	}

	public boolean loadDefaults() {
		return readProps("props.dat", props);
	}

	public boolean upgradeProp(int id) {
		int[] ins = new int[5];
		System.arraycopy(props, 0, ins, 0, props.length);
		// id is 1-based: id 2 adds activity.getPropCount(1) to slot 1 of the copy; id 0 or above 5
		// throws ArrayIndexOutOfBoundsException.
		ins[id - 1] += activity.getPropCount(id - 1);
		return writeProps("props.dat", ins);
	}
}
