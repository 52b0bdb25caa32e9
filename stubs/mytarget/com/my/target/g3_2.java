// Stand-in for a myTarget internal type (g3_2), named by the handlers app/listeners forwards to.
package com.my.target;

public class g3_2 {
}
