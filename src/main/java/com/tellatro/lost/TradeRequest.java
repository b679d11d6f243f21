/*
 * Immutable pending trade request whose absolute expiry time is fixed when it is constructed.
 */
package com.tellatro.lost;

import java.util.UUID;

public class TradeRequest {
  public final UUID requester;
  public final String requesterName;
  public final UUID target;
  public final long expiry;

  public TradeRequest(UUID requester, String requesterName, UUID target, long timeoutMillis) {
    this.requester = requester;
    this.requesterName = requesterName;
    this.target = target;
    this.expiry = System.currentTimeMillis() + timeoutMillis;
  }

  public boolean isExpired() {
    // Strictly greater, so the expiry millisecond itself still counts as valid.
    return System.currentTimeMillis() > expiry;
  }
}
