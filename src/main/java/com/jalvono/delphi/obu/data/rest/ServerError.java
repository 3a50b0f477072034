/*
 * Holds two parallel lists that are copied at construction, so later changes to the caller's lists
 * do not reach it. Across a Parcel it travels as two string lists, the codes by enum name and the
 * messages as they are, which the private constructor reads back in the same order through
 * CREATOR.
 */
package com.jalvono.delphi.obu.data.rest;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors the cloud reported in a response's Error-Code header: the codes and, in the same
 * order, their localized messages. Parcelable so it can travel in a request's result bundle.
 */
public class ServerError implements Parcelable {

    private final List<ErrorCode> errorCodes;
    private final List<String> errorMessages;

    public ServerError(List<ErrorCode> errorCodes, List<String> errorMessages) {
        // Null lists become empty, so contains and getErrorMessagesFormatted need no null checks.
        this.errorCodes = errorCodes == null ? new ArrayList<ErrorCode>() : new ArrayList<ErrorCode>(errorCodes);
        this.errorMessages = errorMessages == null ? new ArrayList<String>() : new ArrayList<String>(errorMessages);
    }

    private ServerError(Parcel in) {
        errorCodes = new ArrayList<ErrorCode>();
        List<String> names = new ArrayList<String>();
        in.readStringList(names);
        for (String name : names) {
            // valueOf throws IllegalArgumentException for a name missing from ErrorCode, so the
            // writing side and the reading side must share the same enum.
            errorCodes.add(ErrorCode.valueOf(name));
        }
        errorMessages = new ArrayList<String>();
        in.readStringList(errorMessages);
    }

    public boolean contains(ErrorCode errorCode) {
        return errorCodes.contains(errorCode);
    }

    /**
     * The non-empty messages, one per line; "" when there are none.
     */
    public String getErrorMessagesFormatted() {
        List<String> messages = new ArrayList<String>();
        for (String message : errorMessages) {
            if (!TextUtils.isEmpty(message)) {
                messages.add(message);
            }
        }
        // For example, the messages ["A", "", null, "B"] give "A\nB".
        return TextUtils.join("\n", messages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the private constructor reads them: names first, then messages.
        List<String> names = new ArrayList<String>();
        for (ErrorCode errorCode : errorCodes) {
            names.add(errorCode.name());
        }
        dest.writeStringList(names);
        dest.writeStringList(errorMessages);
    }

    public static final Creator<ServerError> CREATOR = new Creator<ServerError>() {
        @Override
        public ServerError createFromParcel(Parcel in) {
            return new ServerError(in);
        }

        @Override
        public ServerError[] newArray(int size) {
            return new ServerError[size];
        }
    };
}
