/*
 * Carries one outgoing command across processes and tracks, per unique key, whether it should
 * still be resent. Retry flags live in a static map in the process that calls
 * registerRetryHandler. Other processes read them through RemoteMethodOnMain by calling
 * shouldRetry, while enableRetry and disableRetry write the map directly.
 */
package com.wellara.trivia.connection.userconnection.proxy;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.wellara.trivia.connection.core.primitives.UInt16;
import com.wellara.trivia.connection.cross.RemoteMethodOnMain;

import java.util.Map;

import rx.functions.Func1;

public class Message implements Parcelable {

	/**
	 * Keyed by uniqueKey; an absent key reads the same as an explicit false.
	 */
	private static final Map<String, Boolean> retryFlags = new ArrayMap<>();

	public String data;
	public UInt16 cmd;
	public boolean shouldRetry;
	public String uniqueKey;

	public Message(String data, UInt16 cmd, boolean shouldRetry, String uniqueKey) {
		this.data = data;
		this.cmd = cmd;
		this.shouldRetry = shouldRetry;
		this.uniqueKey = uniqueKey;
	}

	public static void registerRetryHandler() {
		RemoteMethodOnMain.registerMethod("inke.connection.ua.MESSAGE_SHOULD_RETRY", new Func1<Bundle, Bundle>() {
			@Override
			public Bundle call(Bundle bundle) {
				String data = bundle.getString("data");
				Bundle value = new Bundle();
				// Boolean.TRUE.equals turns a missing entry (null) into false instead of failing
				// on unboxing.
				value.putBoolean("data", Boolean.TRUE.equals(retryFlags.get(data)));
				return value;
			}
		});
	}

	public static void disableRetry(@NonNull String uniqueKey) {
		retryFlags.put(uniqueKey, false);
	}

	public static boolean shouldRetry(@NonNull String uniqueKey) {
		Bundle data = new Bundle();
		data.putString("data", uniqueKey);
		Bundle result = RemoteMethodOnMain.invokeMethod("inke.connection.ua.MESSAGE_SHOULD_RETRY", data);
		// A null result counts as no retry, so the resend loop stops rather than continuing.
		return result != null && result.getBoolean("data", false);
	}

	public static void enableRetry(@NonNull String uniqueKey) {
		retryFlags.put(uniqueKey, true);
	}

	@Override
	public String toString() {
		return "Message{" +
				"data='" + data + '\'' +
				", cmd=" + cmd +
				", shouldRetry=" + shouldRetry +
				", uniqueKey='" + uniqueKey + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor below, which reads data, cmd, the
		// retry byte and uniqueKey in the same sequence; the boolean travels as byte 1 or 0.
		dest.writeString(this.data);
		dest.writeParcelable(this.cmd, flags);
		dest.writeByte(this.shouldRetry ? (byte) 1 : (byte) 0);
		dest.writeString(this.uniqueKey);
	}

	public Message() {
	}

	protected Message(Parcel in) {
		this.data = in.readString();
		this.cmd = in.readParcelable(UInt16.class.getClassLoader());
		this.shouldRetry = in.readByte() != 0;
		this.uniqueKey = in.readString();
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		@Override
		public Message createFromParcel(Parcel source) {
			return new Message(source);
		}

		@Override
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
}
