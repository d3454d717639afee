package com.dorrevik.awpj;

public final class Manifest {
	public static final class permission {
		public static final String awpj = "getui.permission.GetuiService.com.com.wyp.awpj";
	}
}
