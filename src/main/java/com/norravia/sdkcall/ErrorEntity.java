/*
 * Holds an integer error code and a message, both set by the constructor through the public
 * setters, which can change them later; CODE() and MESSAGE() read them back, and toString prints
 * both with the message quoted.
 */
package com.norravia.sdkcall;

public class ErrorEntity {
    private int CODE;
    private String MESSAGE;

    public ErrorEntity(int code, String message) {
        setCODE(code);
        setMESSAGE(message);
    }

    public void setCODE(int CODE) {
        this.CODE = CODE;
    }

    public void setMESSAGE(String MESSAGE) {
        this.MESSAGE = MESSAGE;
    }

    public int CODE() {
        return this.CODE;
    }

    @Override
    public String toString() {
        return "ErrorEntity{" +
                "CODE=" + CODE +
                ", MESSAGE='" + MESSAGE + '\'' +
                '}';
    }

    public String MESSAGE() {
        return this.MESSAGE;
    }
}
