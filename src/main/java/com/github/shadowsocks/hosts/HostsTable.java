/*
 * Builds an in-memory lookup from host names to addresses out of hosts-file text, then answers
 * lookups in random order. The constructor splits each line into tokens and keeps only lines whose
 * first token NetUtils.parseNumericAddress accepts. It adds that address to the set of every name
 * that follows, and getAddresses reads the map without changing it.
 */
package com.github.shadowsocks.hosts;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import com.github.shadowsocks.utils.NetUtils;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HostsTable {
   /**
    * Keyed by the host name exactly as written; each set keeps insertion order and holds an
    * address once, so a repeated line adds nothing.
    */
   private final Map<String, Set<InetAddress>> map;

   // Parses hosts-file text: each line holds an address followed by host names, '#' starts a comment.
   public HostsTable(String input) {
      Intrinsics.checkNotNullParameter(input, "input");
      this.map = new LinkedHashMap<>();
      Iterator<String> lines = StringsKt.lineSequence(input).iterator();

      while(lines.hasNext()) {
         String line = lines.next();
         // Text before '#', split on spaces and tabs, without empty tokens.
         Sequence tokens = SequencesKt.filter(StringsKt.splitToSequence(StringsKt.substringBefore(line, '#', line), new char[]{' ', '\t'}, false, 0), NonEmptyPredicate.INSTANCE);
         String addressText = (String)SequencesKt.firstOrNull(tokens);
         if(addressText != null) {
            InetAddress address = NetUtils.parseNumericAddress(addressText);
            if(address != null) {
               Iterator hostnames = SequencesKt.drop(tokens, 1).iterator();

               while(hostnames.hasNext()) {
                  String hostname = (String)hostnames.next();
                  NetUtils.getOrCreate(this.map, hostname, AddressSetFactory.INSTANCE).add(address);
               }
            }
         }
      }
   }

   // Default-argument constructor: an empty input when bit 0 of mask is set.
   public HostsTable(String input, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? "" : input);
   }

   public HostsTable() {
      this(null, 1, null);
   }

   public final List<InetAddress> getAddresses(String hostname) {
      Intrinsics.checkNotNullParameter(hostname, "hostname");
      List addresses = null;
      Set<InetAddress> addressSet = this.map.get(hostname);
      if(addressSet != null) {
         // Builds a new shuffled list on each call, so the order can differ between calls; a name
         // that was never added gives the empty list.
         addresses = CollectionsKt.shuffled(addressSet);
      }

      if(addresses == null) {
         addresses = CollectionsKt.emptyList();
      }

      return addresses;
   }
}
