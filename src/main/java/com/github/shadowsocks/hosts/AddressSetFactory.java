/*
 * Supplies a new, empty, insertion-ordered set of addresses sized for one entry each time it is
 * invoked; HostsTable passes the shared INSTANCE to NetUtils.getOrCreate to create a host's set.
 */
package com.github.shadowsocks.hosts;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.Set;

final class AddressSetFactory extends Lambda implements Function0 {
   public static final AddressSetFactory INSTANCE = new AddressSetFactory();

   AddressSetFactory() {
      super(0);
   }

   @Override
   public Object invoke() {
      return this.newAddressSet();
   }

   public final Set<InetAddress> newAddressSet() {
      return new LinkedHashSet<>(1);
   }
}
