package com.norravia.sdkcall.tools.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class CommandUtil {

	private CommandUtil() {

	}
	
	public static final CommandUtil getSingleInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    private static class SingletonHolder {
        private static final CommandUtil INSTANCE = new CommandUtil();
    }
    
    /**
     * android.os.SystemProperties is not public API, so it is reached by reflection. Any failure
     * yields null.
     */
    public String getProperty(String propName) {
    	String value = null;
		try {
			Class<?> classType = Class.forName("android.os.SystemProperties");
			Method getMethod = classType.getMethod("get", new Class<?>[]{ String.class });
			Object object = getMethod.invoke(classType, propName);
			value = (String) object;
		} catch (Throwable e) {
		}
		return value;
    }

	/**
	 * The command is written to the standard input of a single "sh" process. Closing that input
	 * ends the shell, which lets waitFor return. Only standard output is collected, and any
	 * exception returns null.
	 */
	public String exec(String command) {

		BufferedInputStream bInputStream = null;
		BufferedOutputStream bOutputStream = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("sh");
			bOutputStream = new BufferedOutputStream(process.getOutputStream());
			bInputStream = new BufferedInputStream(process.getInputStream());
			bOutputStream.write(command.getBytes());
			bOutputStream.write('\n');
			bOutputStream.flush();
			bOutputStream.close();
			process.waitFor();
			String ret = getStrFromBufferInputSteam(bInputStream);
			return ret;
		} catch (Exception e) {
		} finally {
			try {
				if (bOutputStream != null) {
					bOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (bInputStream != null) {
					bInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}

		return null;
	}

	private static String getStrFromBufferInputSteam(BufferedInputStream bufferedInputStream) {
		if (null == bufferedInputStream) {
			return "";
		}
		int BUFFER_SIZE = 512;
		byte[] buffer = new byte[BUFFER_SIZE];
		StringBuilder result = new StringBuilder();
		try {
			while (true) {
				int read = bufferedInputStream.read(buffer);
				if (read > 0) {
					result.append(new String(buffer, 0, read));
				}
				// A read shorter than the buffer, including -1 at end of stream, is taken as the
				// end of output.
				if (read < BUFFER_SIZE) {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}
}
