// Stand-in for a myTarget internal type (j2_2), named by the handlers app/listeners forwards to.
package com.my.target;

public class j2_2 extends o_2 {
}
