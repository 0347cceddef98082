package com.zw.common.demo.client;

/** The interface BuildJavaSource writes for demo.server.Calc (the client side of the stub jar). */
public interface Calc{

long add(int a,int b);

/**
 * Request path of the method above. The constant's name adds the parameter types.
 */
String add_int_int="/Calc/add";

double half(int a);

String half_int="/Calc/half";

java.lang.String greet(com.zw.common.demo.server.Person p);

String greet_Person="/Calc/greet";

}
