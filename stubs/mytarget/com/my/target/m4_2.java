// Stand-in for a myTarget internal type (m4_2), named by the handlers app/listeners forwards to.
package com.my.target;

public class m4_2 {
}
