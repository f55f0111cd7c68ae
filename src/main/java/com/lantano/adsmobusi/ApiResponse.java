package com.lantano.adsmobusi;

/**
 * Status and message of an ad server answer
 */
class ApiResponse
{
    private String status;
    private String msg;

    String getStatus() { return status; }

    void setStatus( String status ) { this.status = status; }

    String getMsg() { return msg; }

    void setMsg( String msg ) { this.msg = msg; }
}
