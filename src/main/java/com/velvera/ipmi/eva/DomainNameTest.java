/*
 * Resolves a fixed host name with InetAddress.getByName and prints it with its textual IP address;
 * if the name cannot be resolved, UnknownHostException propagates out of main.
 */
package com.velvera.ipmi.eva;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DomainNameTest {

    public static void main(String args[]) throws UnknownHostException {
        String domainname = "servicexxx";

        InetAddress giriAddress = InetAddress.getByName(domainname);

        String address = giriAddress.getHostAddress();

        System.out.println(domainname + "=" + address);
    }

}
