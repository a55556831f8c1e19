package com.github.shadowsocks.hosts;

import if_.byte_.do_.do__2;
import if_.byte_.if_.this_;

import java.net.InetAddress;
import java.util.LinkedHashSet;
import java.util.Set;

final class AddressSetFactory extends this_ implements do__2 {
   public static final AddressSetFactory INSTANCE = new AddressSetFactory();

   AddressSetFactory() {
      super(0);
   }

   @Override
   public Object invoke() {
      return this.newAddressSet();
   }

   public final Set<InetAddress> newAddressSet() {
      // Addresses keep the order they were added, and repeats are dropped.
      return (Set)(new LinkedHashSet(1));
   }
}
