// Evaluated in every new Global, after print, println, version, load, loadClass, defineClass,
// serialize, importScript, exists and environment are defined. No script of the project calls a
// further basic function, so none is defined here.
