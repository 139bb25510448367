package com.selnedor.game.util.iab;

/**
 * An in-app purchase as the game records it.
 */
public class Purchase {
    private final String m_developer_payload;

    /**
     * The payload is fixed once set; null is kept as given.
     */
    public Purchase(String developer_payload) {
        m_developer_payload = developer_payload;
    }

    public String getDeveloperPayload() {
        return m_developer_payload;
    }
}
