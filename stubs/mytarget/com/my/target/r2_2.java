// Stand-in for a myTarget internal type (r2_2), named by the handlers app/listeners forwards to.
package com.my.target;

public class r2_2 extends o_2 {
}
