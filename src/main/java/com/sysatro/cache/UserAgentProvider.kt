package com.sysatro.cache

internal object UserAgentProvider : () -> String {

    override fun invoke(): String  {
        val agent = System.getProperty("http.agent")
        // If http.agent is not set, "sysatro" is used.
        if(agent!=null) ImageUtils.escapeUnicode(agent)?.let {return it}
        return "sysatro"
    }

}
