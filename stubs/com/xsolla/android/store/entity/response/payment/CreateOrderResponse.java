// Stand-in for the Xsolla Store SDK's created order (Xsolla billing is not served here): order id and
// its Pay Station token.
package com.xsolla.android.store.entity.response.payment;

public class CreateOrderResponse {
    private final int m_nOrderId;
    private final String m_kToken;

    public CreateOrderResponse(int orderId, String token) {
        m_nOrderId = orderId;
        m_kToken = token;
    }

    public String getToken() {
        return m_kToken;
    }

    @Override
    public String toString() {
        return "CreateOrderResponse(orderId=" + m_nOrderId + ")";
    }
}
