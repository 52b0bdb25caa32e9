// Stand-in for a myTarget internal type (o_2), named by the handlers app/listeners forwards to.
package com.my.target;

public class o_2 {
}
