// Stand-in for j2v8-debugger's ScriptSourceProvider (com.alexii.j2v8debugger, served on JitPack
// only): what the DevTools list and show as scripts.
package com.alexii.j2v8debugger

interface ScriptSourceProvider {
    fun getAllScriptIds(): Collection<String>

    fun getSource(scriptId: String): String
}
