package com.example.littleGame.model;

/**
 * Result codes sent to the page after a rewarded video: Success when the reward is earned, Error
 * otherwise.
 */
public enum ResultCodes {
    Success(0),
    Error(1);

    private final Integer code;

    ResultCodes(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
