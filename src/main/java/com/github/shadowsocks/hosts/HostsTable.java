package com.github.shadowsocks.hosts;

import if_.byte_.if_.long_;
import if_.void_.this_;

import com.github.shadowsocks.utils.NetUtils;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HostsTable {
   /**
    * Keys are exact host names, so lookup is case-sensitive; the linked map keeps them in
    * first-seen order.
    */
   private final Map<String, Set<InetAddress>> map;

   // Parses hosts-file text: each line holds an address followed by host names, '#' starts a comment.
   public HostsTable(String input) {
      long_.this__3(input, "input");
      this.map = new LinkedHashMap<>();
      Iterator<String> lines = this_.protected__2((CharSequence)input).iterator();

      while(lines.hasNext()) {
         String line = lines.next();
         // Text before '#', split on spaces and tabs, without empty tokens.
         if_.this_.byte_ tokens = if_.this_.case_.if__6(this_.do__38((CharSequence)this_.do__17(line, '#', (String)null, 2, (Object)null), new char[]{' ', '\t'}, false, 0, 6, (Object)null), (if_.byte_.do_.if__2)NonEmptyPredicate.INSTANCE);
         // A blank or comment-only line has no first token, so it is skipped.
         String addressText = (String)if_.this_.case_.int__3(tokens);
         if(addressText != null) {
            InetAddress address = NetUtils.parseNumericAddress(addressText);
            // A line whose first token is not a numeric address is dropped whole, host names
            // included.
            if(address != null) {
               // Every token after the address is a host name; a line holding only an address adds
               // nothing.
               Iterator hostnames = if_.this_.case_.do__8(tokens, 1).iterator();

               while(hostnames.hasNext()) {
                  String hostname = (String)hostnames.next();
                  // A name on several lines collects all their addresses.
                  NetUtils.getOrCreate(this.map, hostname, (if_.byte_.do_.do__2)AddressSetFactory.INSTANCE).add(address);
               }
            }
         }
      }
   }

   // Default-argument constructor: an empty input when bit 0 of mask is set.
   public HostsTable(String input, int mask, if_.byte_.if_.byte_ marker) {
      // The no-argument constructor sets bit 0, so its null input is never parsed.
      this((mask & 1) != 0 ? "" : input);
   }

   public HostsTable() {
      this(null, 1, null);
   }

   public final List<InetAddress> getAddresses(String hostname) {
      long_.this__3(hostname, "hostname");
      List addresses = null;
      Set<InetAddress> addressSet = this.map.get(hostname);
      if(addressSet != null) {
         addresses = if_.do_.else_.while__2((Iterable<? extends InetAddress>)addressSet);
      }

      // An unknown host name yields an empty list, never null.
      if(addresses == null) {
         addresses = if_.do_.else_.emptyList();
      }

      return addresses;
   }
}
