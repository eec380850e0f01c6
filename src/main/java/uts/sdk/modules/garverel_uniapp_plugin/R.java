package uts.sdk.modules.garverel_uniapp_plugin;

public final class R
{
  private R()
  {
  }
}
