/*
 * Builds DisasmViewModel objects from three providers: the disassembly repository, the AI
 * repository and the debugger repository. create() stores the providers in a new factory. Each
 * get() asks every provider for a value at that moment and passes the three values to
 * newInstance(), which calls the constructor in that order.
 */
package top.melvodor.r2droid.feature.disasm;

import dagger.internal.Factory;
import dagger.internal.Provider;

import top.melvodor.r2droid.feature.ai.data.AiRepository;
import top.melvodor.r2droid.feature.debug.data.DebuggerRepository;
import top.melvodor.r2droid.feature.disasm.data.DisasmRepository;

public final class DisasmViewModel_Factory implements Factory<DisasmViewModel> {
  private final Provider<DisasmRepository> disasmRepositoryProvider;

  private final Provider<AiRepository> aiRepositoryProvider;

  private final Provider<DebuggerRepository> debuggerRepositoryProvider;

  private DisasmViewModel_Factory(Provider<DisasmRepository> disasmRepositoryProvider,
      Provider<AiRepository> aiRepositoryProvider,
      Provider<DebuggerRepository> debuggerRepositoryProvider) {
    this.disasmRepositoryProvider = disasmRepositoryProvider;
    this.aiRepositoryProvider = aiRepositoryProvider;
    this.debuggerRepositoryProvider = debuggerRepositoryProvider;
  }

  @Override
  public DisasmViewModel get() {
    // The providers are queried on every call, so whether the repositories are shared or fresh
    // depends on how each provider is bound.
    return newInstance(disasmRepositoryProvider.get(), aiRepositoryProvider.get(), debuggerRepositoryProvider.get());
  }

  public static DisasmViewModel_Factory create(
      Provider<DisasmRepository> disasmRepositoryProvider,
      Provider<AiRepository> aiRepositoryProvider,
      Provider<DebuggerRepository> debuggerRepositoryProvider) {
    return new DisasmViewModel_Factory(disasmRepositoryProvider, aiRepositoryProvider, debuggerRepositoryProvider);
  }

  /**
   * Static path that skips the providers; the argument order matches the DisasmViewModel
   * constructor.
   */
  public static DisasmViewModel newInstance(DisasmRepository disasmRepository,
      AiRepository aiRepository, DebuggerRepository debuggerRepository) {
    return new DisasmViewModel(disasmRepository, aiRepository, debuggerRepository);
  }
}
