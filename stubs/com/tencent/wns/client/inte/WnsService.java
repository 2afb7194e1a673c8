// Stand-in for Tencent WNS's WnsService: no WNS session here (callers only hold it).
package com.tencent.wns.client.inte;

public interface WnsService {
}
