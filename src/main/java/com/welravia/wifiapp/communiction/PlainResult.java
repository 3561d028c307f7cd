package com.welravia.wifiapp.communiction;

public final class PlainResult extends LoginResponse {
  
    @Override
    public final boolean parse(String response) {
        return false;
    }
}
